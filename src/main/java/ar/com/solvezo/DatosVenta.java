package ar.com.solvezo;

public class DatosVenta {

	public Producto producto;

	private String nroLinea;
	private String codigoArea;
	private String codigo;
	private int importe;

	private short ventaRes;
	private short codigoError;

	private String mensajeAR;
	private String mensajeCN;
	private String ticket;


	/**
	 * @return the codigoArea
	 */
	public String getCodigoArea() {
		return codigoArea;
	}

	/**
	 * @param codigoArea the codigoArea to set
	 */
	public void setCodigoArea(String codigoArea) {
		this.codigoArea = codigoArea;
	}

	/**
	 * @return the nroLinea
	 */
	public String getNroLinea() {
		return nroLinea;
	}

	/**
	 * @param nroLinea the nroLinea to set
	 */
	public void setNroLinea(String nroLinea) {
		this.nroLinea = nroLinea;
	}

	/**
	 * @return the codigoDtv
	 */
	public String getCodigoDtv() {
		return "057" + codigo;
	}

	/**
	 * @return the codigo
	 */
	public String getCodigo() {
		return codigo;
	}

	/**
	 * @param codigo the codigo to set
	 */
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	/**
	 * @return the importe
	 */
	public int getImporte() {
		return importe;
	}

	/**
	 * @param importe the importe to set
	 */
	public void setImporte(int importe) {
		this.importe = importe;
	}

	/**
	 * @return the ventaRes
	 */
	public short getVentaRespuesta() {
		return ventaRes;
	}

	/**
	 * @param ventaRespuesta the ventaRes to set
	 */
	public void setVentaRespuesta(short ventaRespuesta) {
		this.ventaRes = ventaRespuesta;
	}

	/**
	 * @return the codigoError
	 */
	public short getCodigoError() {
		return codigoError;
	}

	/**
	 * @param codigoError the codigoError to set
	 */
	public void setCodigoError(short codigoError) {
		this.codigoError = codigoError;
	}

	/**
	 * @return the mensajeAR
	 */
	public String getMensajeAR() {
		return mensajeAR;
	}

	/**
	 * @param mensajeAR the mensajeAR to set
	 */
	public void setMensajeAR(String mensajeAR) {
		this.mensajeAR = mensajeAR;
	}

	/**
	 * @return the mensajeCN
	 */
	public String getMensajeCN() {
		return mensajeCN;
	}

	/**
	 * @param mensajeCN the mensajeCN to set
	 */
	public void setMensajeCN(String mensajeCN) {
		this.mensajeCN = mensajeCN;
	}

	/**
	 * @return the ticket
	 */
	public String getTicket() {
		return ticket;
	}

	/**
	 * @param ticket the ticket to set
	 */
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

}
