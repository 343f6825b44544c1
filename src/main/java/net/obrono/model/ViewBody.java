package net.obrono.model;

/**
 * One song row of a list: the song's _id as tag, title, play time, category name, icon file and
 * visit count as shown.
 */
public class ViewBody {
	public String tvModelTag;
	public String tvModelTitle;
	public String tvModelTime;
	public String tvModelCat;
	public String tvModelVisit;
	public String imgModelIcon;
}
