/*
 * Tests the Quran MIDlet by launching it in a headless MicroEmulator before each test and driving
 * it the way key presses would: selecting list entries and invoking commands on its menu list,
 * sura index, page form and alerts. Screen changes happen on the emulator's threads, so the
 * helpers poll until the expected screen is current before asserting. Across the tests, pages run
 * from 0 to 603, sura index 1 opens page 1, index 2 opens page 49 and index 113 opens page 603.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the Quran MIDlet in MicroEmulator with no display and drives it through its own screens
 * and commands, as the phone does on a key press.
 */
public class QuranTest {

    private Quran quran;

    @Before
    public void start() {
        // AWT must run headless because the test runs without any display.
        System.setProperty("java.awt.headless", "true");
        // Record stores live in memory, and the MIDlet loads through the system class loader, so
        // the cast below matches the test's own Quran class.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Quran"});
        quran = (Quran) MIDletBridge.getCurrentMIDlet();
    }

    /** Display.setCurrent and notifyDestroyed take effect on the emulator's threads, a little later. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The loop polls at most 100 times, 50 ms apart, so it waits about five seconds. It
        // returns quietly on timeout, which is why each caller makes its own assertion afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    private void waitFor(Displayable expected) throws InterruptedException {
        waitUntil(() -> quran.display.getCurrent() == expected);
        // A timeout shows up here as a failed assertion that names the expected screen.
        assertSame(expected, quran.display.getCurrent());
    }

    private Alert waitForAlert() throws InterruptedException {
        waitUntil(() -> quran.display.getCurrent() instanceof Alert);
        return (Alert) quran.display.getCurrent();
    }

    /** The page form holds one item, the page image loaded from the jar. */
    private Item assertPageShown() {
        assertEquals(1, quran.formMain.size());
        // MIDP images loaded from a resource are immutable, so an immutable image shows the page
        // was not drawn at runtime.
        assertFalse("page image comes from the jar", quran.source.isMutable());
        return quran.formMain.get(0);
    }

    /** Presses the alert's OK, as the phone's soft key does. */
    private void dismiss(Alert alert) {
        // This goes through the emulator's display access rather than the MIDlet's commandAction,
        // because the display handles dismissal and then shows the screen that follows the alert.
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, alert);
    }

    private void select(List list, int index) {
        list.setSelectedIndex(index, true);
        // Setting the selection first matters because the MIDlet reads the selected index when it
        // handles SELECT_COMMAND.
        quran.commandAction(List.SELECT_COMMAND, list);
    }

    private Item openSura(int index) throws InterruptedException {
        // Menu entry 0 is the Index. The index is 0-based, so 0 is the first sura.
        select(quran.menuList, 0);
        select(quran.indexList, index);
        waitFor(quran.formMain);
        return assertPageShown();
    }

    private Item press(Command command) {
        quran.commandAction(command, quran.formMain);
        return assertPageShown();
    }

    @Test
    public void startShowsMainMenuWithIcons() throws Exception {
        waitFor(quran.menuList);
        assertEquals("القائمة الرئيسية", quran.menuList.getTitle());
        String[] entries = {"الفهرس - Index", "استعادة المؤشر - Restore Bookmark", "عن البرنامج", "About",
                "خروج - Exit"};
        assertEquals(entries.length, quran.menuList.size());
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i], quran.menuList.getString(i));
            assertNotNull("icon " + i, quran.Images[i]);
        }
        assertFalse(quran.source.isMutable());
    }

    @Test
    public void indexListsSurasAndBackReturnsToMenu() throws Exception {
        select(quran.menuList, 0);
        waitFor(quran.indexList);
        assertEquals(114, quran.indexList.size());
        assertEquals("الفاتحة", quran.indexList.getString(0));
        assertEquals("الناس", quran.indexList.getString(113));
        quran.commandAction(quran.cmdBack, quran.indexList);
        waitFor(quran.menuList);
    }

    @Test
    public void suraOpensItsFirstPage() throws Exception {
        assertTrue(openSura(1) instanceof ImageItem);
        assertEquals(1, quran.Current);
        openSura(113);
        assertEquals(603, quran.Current);
    }

    @Test
    public void nextAndPreviousStayWithinThePages() throws Exception {
        openSura(0);
        // Pressing Prev on page 0 and Next on page 603 leave Current unchanged, so paging stops at
        // both ends.
        assertEquals(0, quran.Current);
        Item page = press(quran.cmdPrev);
        assertEquals(0, quran.Current);
        Item next = press(quran.cmdNext);
        assertEquals(1, quran.Current);
        // Each move to a different page replaces the form's item with a new one.
        assertNotSame(page, next);
        assertNotSame(next, press(quran.cmdPrev));
        assertEquals(0, quran.Current);

        openSura(113);
        press(quran.cmdNext);
        assertEquals(603, quran.Current);
        press(quran.cmdPrev);
        assertEquals(602, quran.Current);
    }

    @Test
    public void backOnPageReturnsToIndex() throws Exception {
        openSura(5);
        quran.commandAction(quran.cmdBack, quran.formMain);
        waitFor(quran.indexList);
    }

    @Test
    public void saveBookmarkAddsPageAsText() throws Exception {
        openSura(2);
        quran.commandAction(quran.cmdSave, quran.formMain);
        assertEquals("Save Done", waitForAlert().getString());
        RecordStore store = RecordStore.openRecordStore("BOOK1", false);
        assertEquals(1, store.getNumRecords());
        // The first record added to a store gets id 1. The page number is stored as decimal text,
        // so sura index 2 saves "49".
        assertEquals("49", new String(store.getRecord(1)));
        store.closeRecordStore();
    }

    @Test
    public void restoreBookmarkOpensLastSavedPage() throws Exception {
        // Saving page 602 first and page 49 second shows that restore takes the later bookmark.
        openSura(113);
        press(quran.cmdPrev);
        quran.commandAction(quran.cmdSave, quran.formMain);
        waitForAlert();
        openSura(2);
        quran.commandAction(quran.cmdSave, quran.formMain);
        waitForAlert();
        openSura(0);
        assertEquals(0, quran.Current);

        select(quran.menuList, 1);
        Alert loaded = waitForAlert();
        assertEquals("Load Done 49", loaded.getString());
        dismiss(loaded);
        // The page form appears only after the alert is dismissed.
        waitFor(quran.formMain);
        assertEquals(49, quran.Current);
        assertPageShown();
    }

    @Test
    public void restoreWithNoBookmarkKeepsCurrentPage() throws Exception {
        select(quran.menuList, 1);
        dismiss(waitForAlert());
        waitFor(quran.formMain);
        // With no bookmark saved, a fresh start shows page 5.
        assertEquals(5, quran.Current);
        assertPageShown();
        // A null list means restoring never opened the bookmark store with create set.
        assertNull("restore creates no store", RecordStore.listRecordStores());
    }

    @Test
    public void aboutEntriesShowTheirAlerts() throws Exception {
        // Entry 2 shows the Arabic about alert and entry 3 the English one.
        select(quran.menuList, 2);
        waitFor(quran.AL1);
        assertTrue(quran.AL1.getString().startsWith("برمجة و تنفيذ"));
        select(quran.menuList, 3);
        waitFor(quran.AL2);
        assertTrue(quran.AL2.getString().startsWith("Programmed by"));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        select(quran.menuList, 4);
        assertExited();

        // Calling start again relaunches the emulator and replaces quran, so each exit path begins
        // from a running MIDlet: menu entry 4, then cmdExit on the menu, the index and the page
        // form.
        start();
        quran.commandAction(quran.cmdExit, quran.menuList);
        assertExited();

        start();
        select(quran.menuList, 0);
        quran.commandAction(quran.cmdExit, quran.indexList);
        assertExited();

        start();
        openSura(0);
        quran.commandAction(quran.cmdExit, quran.formMain);
        assertExited();
    }

    private void assertExited() throws InterruptedException {
        // Once the MIDlet is destroyed, the bridge no longer reports this instance as current.
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() != quran);
        assertNotSame(quran, MIDletBridge.getCurrentMIDlet());
    }
}
