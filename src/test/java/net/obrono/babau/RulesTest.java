/*
 * Unit checks, with no Android runtime, of the string rules in UnicodeString and the time helpers
 * in Utility. They cover stripping Vietnamese marks while keeping case, collapsing whitespace,
 * making names fit for files and links, timer labels, and mapping between playback position and
 * percentage. Each test compares direct calls against fixed outputs.
 */
package net.obrono.babau;

import static org.junit.Assert.assertEquals;

import net.obrono.model.Utility;

import org.junit.Test;

/** The rules search, cover files, share links and the time labels rest on. */
public class RulesTest {
    private final UnicodeString unicode = new UnicodeString();

    @Test
    public void convertStringDropsVietnameseMarksAndKeepsCase() {
        assertEquals("Ru Con Ngu Say", unicode.ConvertString("Ru Con Ngủ Say"));
        // Đ and đ also fold to plain D and d.
        assertEquals("Dem Trang Em A dd", unicode.ConvertString("Đêm Trăng Êm Ả đđ"));
        assertEquals("Au O Vi Dau", unicode.ConvertString("Ầu Ơ Ví Dầu"));
    }

    @Test
    public void cvStringLeavesSingleSpacesForTheWordSplit() {
        assertEquals("ru con", unicode.CvString("  ru   con "));
        assertEquals("ru con ngu", unicode.CvString("ru\t con  ngu"));
    }

    @Test
    public void uniReplaceMakesFileAndLinkSafeNames() {
        assertEquals("Me Yeu Con.jpg", unicode.UniReplace("Mẹ Yêu Con.jpg"));
        // The slash and question mark are dropped, while the space, hyphen, underscore and dot
        // stay.
        assertEquals("Ru conngu-say_1.jpg", unicode.UniReplace("Ru con/ngủ?-say_1.jpg"));
    }

    @Test
    public void timeLabels() {
        assertEquals("0:00", Utility.milliSecondsToTimer(0));
        // 65,999 ms gives 1:05, so leftover milliseconds are cut off, not rounded up.
        assertEquals("1:05", Utility.milliSecondsToTimer(65_999));
        // 3,725,000 ms is 1 h 2 min 5 s, so an hours field appears only past an hour.
        assertEquals("1:02:05", Utility.milliSecondsToTimer(3_725_000));
    }

    @Test
    public void progressAndBack() {
        assertEquals(50, Utility.getProgressPercentage(90_000, 180_000));
        // A zero duration yields 0 instead of failing on the division.
        assertEquals(0, Utility.getProgressPercentage(5_000, 0));
        assertEquals(90_000, Utility.progressToTimer(50, 180_000));
    }
}
