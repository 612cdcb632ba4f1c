/**
 * Holds one breakdown row: a name, its percent of the parent section and its percent of the whole
 * frame, sorted by section percent.
 */
public class SectionResult implements Comparable<SectionResult>
{
    public final String name;
    public final double sectionPercent;
    public final double totalPercent;

    public SectionResult(String name, double sectionPercent, double totalPercent)
    {
        this.name = name;
        this.sectionPercent = sectionPercent;
        this.totalPercent = totalPercent;
    }

    public int compareTo(SectionResult other)
    {
        // Arguments are swapped so larger shares sort first; equal shares fall back to name order.
        int c = Double.compare(other.sectionPercent, sectionPercent);
        return c != 0 ? c : name.compareTo(other.name);
    }
}
