package net.obrono.model;

/**
 * Time labels and the player's progress bar (0 to 100).
 */
public class Utility {

	/**
	 * 65000 gives "1:05", 3725000 gives "1:02:05".
	 */
	public static String milliSecondsToTimer(long milliseconds) {
		long seconds = milliseconds / 1000;
		long hours = seconds / 3600;
		long minutes = (seconds % 3600) / 60;
		String secondsString = String.format("%02d", seconds % 60);
		if (hours > 0) {
			return hours + ":" + String.format("%02d", minutes) + ":" + secondsString;
		}
		return minutes + ":" + secondsString;
	}

	/**
	 * Percent of totalDuration that currentDuration has played; 0 while the total is unknown.
	 */
	public static int getProgressPercentage(long currentDuration, long totalDuration) {
		if (totalDuration <= 0) {
			return 0;
		}
		return (int) (currentDuration * 100 / totalDuration);
	}

	/**
	 * The position in milliseconds that a progress of 0 to 100 stands for.
	 */
	public static int progressToTimer(int progress, int totalDuration) {
		return (int) ((long) progress * totalDuration / 100);
	}
}
