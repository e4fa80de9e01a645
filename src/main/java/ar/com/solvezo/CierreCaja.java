package ar.com.solvezo;

public class CierreCaja {

	private int numero = 0;
	private String fechaDesde;
	private String fechaHasta;
	private int cantVtas;
	private double saldo;
	private double deuda;
	private double importeTotal;

	/**
	 * @return the numero
	 */
	public int getNumero() {
		return numero;
	}

	/**
	 * @param numero the numero to set
	 */
	public void setNumero(int numero) {
		this.numero = numero;
	}

	/**
	 * @return the fechaDesde
	 */
	public String getFechaDesde() {
		return fechaDesde;
	}

	/**
	 * @param fechaDesde the fechaDesde to set
	 */
	public void setFechaDesde(String fechaDesde) {
		this.fechaDesde = fechaDesde;
	}

	/**
	 * @return the fechaHasta
	 */
	public String getFechaHasta() {
		return fechaHasta;
	}

	/**
	 * @param fechaHasta the fechaHasta to set
	 */
	public void setFechaHasta(String fechaHasta) {
		this.fechaHasta = fechaHasta;
	}

	/**
	 * @return the cantVtas
	 */
	public int getCantVtas() {
		return cantVtas;
	}

	/**
	 * @param cantVtas the cantVtas to set
	 */
	public void setCantVtas(int cantVtas) {
		this.cantVtas = cantVtas;
	}

	/**
	 * @return the saldo
	 */
	public double getSaldo() {
		return saldo;
	}

	/**
	 * @param saldo the saldo to set
	 */
	public void setSaldo(double saldo) {
		this.saldo = saldo;
	}

	/**
	 * @return the deuda
	 */
	public double getDeuda() {
		return deuda;
	}

	/**
	 * @param deuda the deuda to set
	 */
	public void setDeuda(double deuda) {
		this.deuda = deuda;
	}

	/**
	 * @return the importeTotal
	 */
	public double getImporteTotal() {
		return importeTotal;
	}

	/**
	 * @param importeTotal the importeTotal to set
	 */
	public void setImporteTotal(double importeTotal) {
		this.importeTotal = importeTotal;
	}

}
