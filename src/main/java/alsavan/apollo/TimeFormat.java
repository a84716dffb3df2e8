/*
 * Turns milliseconds into m:ss, dropping fractions: 65400 gives 65 seconds, shown as 1:05. Minutes
 * have no upper limit.
 */
package alsavan.apollo;

public final class TimeFormat {

	public static final String formatTime(double time) {

		int seconds = (int) (time / 1000);
		int min = seconds / 60;
		int sec = seconds % 60;

		String timeString = "";

		if (sec < 10) {
			timeString = min + ":0" + sec;
		} else {
			timeString = min + ":" + sec;
		}

		return timeString;
	}
}
