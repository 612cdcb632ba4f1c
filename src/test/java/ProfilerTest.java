/*
 * JUnit tests drive Profiler through nested startSection, switchSection and endSection calls with
 * real sleeps, then check getSectionPath and getSectionBreakdown rows. JUnit builds a new instance
 * per test method, so every test starts from a fresh profiler. Timing checks use loose bounds
 * because Thread.sleep only guarantees a minimum delay.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.Test;

public class ProfilerTest
{
    private final Profiler profiler = new Profiler();

    /**
     * Collects row names in order; the cast is needed because getSectionBreakdown returns a raw
     * List.
     */
    private List<String> names(List rows)
    {
        List<String> names = new ArrayList<>();
        for (Object o : rows)
        {
            names.add(((SectionResult) o).name);
        }
        return names;
    }

    @Test
    public void breakdownListsChildrenLargestFirstWithUnspecified() throws Exception
    {
        profiler.enabled = true;
        profiler.startSection("root");
        profiler.startSection("small");
        Thread.sleep(10);
        profiler.endSection();
        profiler.startSection("big");
        profiler.startSection("inner");
        Thread.sleep(60);
        profiler.endSection();
        profiler.endSection();
        Thread.sleep(15);
        profiler.endSection();

        List rows = profiler.getSectionBreakdown("root");
        List<String> names = names(rows);
        assertEquals(4, rows.size());
        // The first row is the queried section itself, named with a trailing dot and at 100
        // percent of itself.
        assertEquals("root.", names.get(0));
        assertEquals(100D, ((SectionResult) rows.get(0)).sectionPercent, 0D);
        // big holds about 60 ms against 15 ms unspecified and 10 ms small, so it sorts first; the
        // other two are too close to order.
        assertEquals("big", names.get(1));
        assertTrue(names.indexOf("unspecified") > 1);
        assertTrue(names.indexOf("small") > 1);
        // Child rows, including the unspecified remainder, must add up to 100 percent.
        double sum = 0;
        for (Object o : rows.subList(1, rows.size()))
        {
            sum += ((SectionResult) o).sectionPercent;
        }
        assertEquals(100D, sum, 0.01);

        rows = profiler.getSectionBreakdown("root.big");
        assertEquals(List.of("root.big.", "inner"), names(rows).subList(0, 2));
        SectionResult inner = (SectionResult) rows.get(1);
        assertTrue(inner.sectionPercent > 99);
        // The frame lasts about 10 + 60 + 15 = 85 ms, so inner is roughly 71 percent of it, inside
        // this window.
        assertTrue(inner.totalPercent > 30 && inner.totalPercent < 90);
    }

    @Test
    public void switchSectionEndsOneAndStartsItsSiblingAndRootStartsNewFrame() throws Exception
    {
        profiler.enabled = true;
        profiler.startSection("root");
        profiler.startSection("a");
        Thread.sleep(5);
        profiler.switchSection("b");
        // switchSection closed a and opened b under the same parent, giving root.b rather than
        // root.a.b.
        assertEquals("root.b", profiler.getSectionPath());
        Thread.sleep(5);
        profiler.endSection();
        profiler.endSection();
        List<String> names = names(profiler.getSectionBreakdown("root"));
        assertTrue(names.contains("a") && names.contains("b"));

        profiler.startSection("root");
        profiler.startSection("a");
        // Starting root while sections are open drops them and begins a new frame, so the path
        // falls back to root.
        profiler.startSection("root");
        assertEquals("root", profiler.getSectionPath());
        profiler.startSection("c");
        assertEquals("root.c", profiler.getSectionPath());
    }

    @Test
    public void sectionPathIsUnknownOutsideSectionsAndAfterReset()
    {
        profiler.enabled = true;
        assertEquals("[UNKNOWN]", profiler.getSectionPath());
        profiler.startSection("root");
        profiler.startSection("tick");
        assertEquals("root.tick", profiler.getSectionPath());
        profiler.startSection("render");
        // These ends unwind render and tick, leaving only root open, so the next sections nest as
        // root.render.tick.
        profiler.endSection();
        profiler.endSection();
        profiler.startSection("render");
        profiler.startSection("tick");
        assertEquals("root.render.tick", profiler.getSectionPath());
        profiler.endSection();
        assertEquals("root.render", profiler.getSectionPath());
        profiler.reset();
        assertEquals("[UNKNOWN]", profiler.getSectionPath());
        assertEquals(1, profiler.getSectionBreakdown("root").size());
    }

    @Test
    public void warnsOnMinecraftLoggerOnlyForSectionsOver100ms() throws Exception
    {
        List<LogRecord> records = new ArrayList<>();
        Handler handler = new Handler()
        {
            public void publish(LogRecord record)
            {
                records.add(record);
            }

            public void flush()
            {
            }

            public void close()
            {
            }
        };
        // The logger is global, so the handler is removed in finally to stop it collecting in
        // later tests.
        Logger logger = Logger.getLogger("Minecraft");
        logger.addHandler(handler);
        try
        {
            profiler.enabled = true;
            profiler.startSection("root");
            profiler.startSection("fast");
            profiler.endSection();
            assertTrue(records.isEmpty());
            profiler.startSection("slow");
            Thread.sleep(150);
            profiler.endSection();
            // Only the 150 ms section passes the 100 ms limit, giving one WARNING with the full
            // path as first parameter.
            assertEquals(1, records.size());
            assertEquals(Level.WARNING, records.get(0).getLevel());
            assertEquals("root.slow", records.get(0).getParameters()[0]);
        }
        finally
        {
            logger.removeHandler(handler);
        }
    }

    @Test
    public void disabledProfilerRecordsNothingAndEndWithoutStartIsSafe()
    {
        // enabled is still false, so these calls record nothing and the path stays unknown.
        profiler.startSection("root");
        profiler.startSection("a");
        profiler.endSection();
        assertNull(profiler.getSectionBreakdown("root"));
        assertEquals("[UNKNOWN]", profiler.getSectionPath());

        profiler.enabled = true;
        // Enabling later gives a one-row breakdown despite no data, and the unmatched endSection
        // must not throw.
        assertEquals(1, profiler.getSectionBreakdown("root").size());
        profiler.endSection();
    }
}
