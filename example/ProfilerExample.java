/**
 * Runs two simulated frames through a Profiler, nesting timed sleeps under root, then prints every
 * row of the root breakdown as a share of that section and of the whole frame.
 */
public class ProfilerExample
{
    public static void main(String[] args) throws InterruptedException
    {
        Profiler profiler = new Profiler();
        profiler.enabled = true;

        for (int frame = 0; frame < 2; frame++)
        {
            profiler.startSection("root");
            profiler.startSection("tick");
            Thread.sleep(30);
            // Ends tick and opens render at the same depth, so entities nests under render.
            profiler.switchSection("render");
            profiler.startSection("entities");
            Thread.sleep(10);
            profiler.endSection();
            Thread.sleep(5);
            profiler.endSection();
            profiler.endSection();
        }

        for (Object o : profiler.getSectionBreakdown("root"))
        {
            SectionResult r = (SectionResult) o;
            System.out.printf("%-12s %6.2f%% of section %6.2f%% of frame%n", r.name, r.sectionPercent, r.totalPercent);
        }
    }
}
