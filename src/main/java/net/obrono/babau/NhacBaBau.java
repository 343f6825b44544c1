/*
 * Holds one song's columns as private fields, each with a getter and a setter, except Active,
 * which has only a getter.
 */
package net.obrono.babau;

/**
 * One song of DSNhac, as SqLiteQuerys writes it.
 */
public class NhacBaBau {
	/**
	 * The numeric fields use Integer rather than int, so an unset one is null, and unboxing it
	 * into an int throws NullPointerException.
	 */
	private Integer IdUpdate;
	private String Title;
	private String TitleAscii;
	private String Link;
	private String CatId;
	/**
	 * Visiter is kept as a whole number here; formatting it for display happens elsewhere.
	 */
	private Integer Visiter;
	private Integer Active;
	private Integer Like;
	private String PlayTime;
	private String Icon;

	public Integer getIdUpdate() {
		return IdUpdate;
	}

	public void setIdUpdate(Integer idUpdate) {
		IdUpdate = idUpdate;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getTitleAscii() {
		return TitleAscii;
	}

	public void setTitleAscii(String titleAscii) {
		TitleAscii = titleAscii;
	}

	public String getLink() {
		return Link;
	}

	public void setLink(String link) {
		Link = link;
	}

	public String getCatId() {
		return CatId;
	}

	public void setCatId(String catId) {
		CatId = catId;
	}

	public Integer getVisiter() {
		return Visiter;
	}

	public void setVisiter(Integer visiter) {
		Visiter = visiter;
	}

	public Integer getActive() {
		return Active;
	}

	public Integer getLike() {
		return Like;
	}

	public void setLike(Integer like) {
		Like = like;
	}

	public String getPlayTime() {
		return PlayTime;
	}

	public void setPlayTime(String playTime) {
		PlayTime = playTime;
	}

	public String getIcon() {
		return Icon;
	}

	public void setIcon(String icon) {
		Icon = icon;
	}
}
