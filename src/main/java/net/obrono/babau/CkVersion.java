/*
 * Holds one version record, made of an id, a numeric version and a date string, with a getter and
 * a setter for each field.
 */
package net.obrono.babau;

public class CkVersion {
	public Integer _id;
	public Float CurVersion;
	public String CDate;
	
	public Integer getId() {
		return _id;
	}
	
	public void setId(Integer i) {
		this._id = i;
	}

	public Float getVersion() {
		return CurVersion;
	}
	
	public void setVersion(Float version) {
		this.CurVersion = version;
	}

	public String getDate() {
		return CDate;
	}
	
	public void setDate(String str) {
		this.CDate = str;
	}
	
}
