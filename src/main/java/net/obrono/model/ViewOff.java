package net.obrono.model;

/**
 * One downloaded song: its title, file date, cover path and the mp3 file's path.
 */
public class ViewOff {
	public String songTitle;
	public String songDate;
	public String songIcon;
	public String songPath;
}
