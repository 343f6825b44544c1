package net.obrono.babau;

/**
 * One row of the TimeOut table: minutes and the date they were set.
 */
public class TimeOut {
	private Integer Phut;
	private String Date;

	public Integer getPhut() {
		return Phut;
	}

	public String getDate() {
		return Date;
	}
}
