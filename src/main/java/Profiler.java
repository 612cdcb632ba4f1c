/*
 * Times nested, named sections and turns the collected nanosecond totals into a percentage
 * breakdown. startSection pushes a name and a start timestamp; endSection pops both and adds the
 * elapsed time to timings under the dotted path, such as "root.tick", logging a warning above 100
 * ms. Calls must nest, with each startSection matched by an endSection, and switchSection ends one
 * section and starts a sibling. getSectionBreakdown reports the direct children of a path and then
 * shrinks every stored timing. Recording and breakdown do nothing unless enabled is true.
 */
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Profiler
{
    private static final Logger LOGGER = Logger.getLogger("Minecraft");
    private final Deque timestampDeque;
    private final Deque sectionDeque;
    private String currentSection;
    public boolean enabled;
    private final Map timings;
    /**
     * Joined paths are cached here, keyed by the list of section names; reset does not clear this
     * map.
     */
    private Map sectionStringMap;

    public Profiler() {
        timestampDeque = new ArrayDeque();
        sectionDeque = new ArrayDeque(8);
        currentSection = "";
        enabled = false;
        timings = new HashMap();
        sectionStringMap = new HashMap(128);
    }

    private String getCurrentSection() {
        if (sectionDeque.isEmpty())
        {
            return "";
        }

        // A single name is returned as is, without building or caching a key.
        if(sectionDeque.size() == 1)
        {
            return (String)sectionDeque.getFirst();
        }

        // Cached dotted paths are keyed by the section names in order
        List key = new ArrayList(sectionDeque);

        if(sectionStringMap.containsKey(key))
        {
            return (String)sectionStringMap.get(key);
        } else
        {
            StringBuilder stringbuilder = new StringBuilder();
            for (Object name : sectionDeque)
            {
                stringbuilder.append(name);
                stringbuilder.append('.');
            }

            // This trims the trailing dot, so the names "root" and "tick" give "root.tick".
            if(stringbuilder.length() > 0)
            {
                stringbuilder.deleteCharAt(stringbuilder.length() - 1);
            }

            String path = stringbuilder.toString();
            sectionStringMap.put(key, path);
            return path;
        }
    }

    public void reset()
    {
        timings.clear();
        sectionDeque.clear();
        timestampDeque.clear();
        currentSection = "";
    }

    public void startSection(String name)
    {
        if (!enabled)
        {
            return;
        }
        // "root" empties the stack, so a new root starts at depth one even if earlier sections
        // were never ended.
        if (name.equals("root"))
        {
            sectionDeque.clear();
        }

        sectionDeque.add(name);
        currentSection = getCurrentSection();
        timestampDeque.push(System.nanoTime());
    }

    public void endSection()
    {
        if (!enabled)
        {
            return;
        }
        // The path is read before the pop, so the time goes to the section being ended; the final
        // reassignment moves currentSection back to the parent.
        currentSection = getCurrentSection();

        if (!sectionDeque.isEmpty())
        {
            sectionDeque.removeLast();
        }

        long nanotime = System.nanoTime();
        // With no start timestamp, the start equals now and the delay is zero.
        long startTime = timestampDeque.isEmpty() ? nanotime : (Long)timestampDeque.pop();
        long delay = nanotime - startTime;
        if (timings.containsKey(currentSection))
        {
            timings.put(currentSection, (Long)timings.get(currentSection) + delay);
        }
        else
        {
            timings.put(currentSection, delay);
        }

        if(delay > TimeUnit.MILLISECONDS.toNanos(100L))
        {
            LOGGER.log(Level.WARNING, "{0} took {1}ms", new Object[] {
                currentSection, TimeUnit.NANOSECONDS.toMillis(delay)
            });
        }
        currentSection = getCurrentSection();
    }

    public List getSectionBreakdown(String path)
    {
        if (!enabled)
        {
            return null;
        }

        long totalRootTime = timings.containsKey("root") ? (Long)timings.get("root") : 0L;
        // An absent path gives -1, so it can never exceed the sum of the children's times.
        long totalSectionTime = timings.containsKey(path) ? (Long)timings.get(path) : -1L;
        String prefix = path;

        if(prefix.length() > 0)
        {
            prefix = path + ".";
        }

        long totalChildrenTime = 0L;

        for (Object o : timings.keySet())
        {
            String key = (String) o;
            // This matches direct children only: the key is longer than the prefix, starts with
            // it, and has no further dot. For example, "root." matches "root.tick" but not
            // "root.tick.ai".
            if(key.length() > prefix.length() && key.startsWith(prefix) && key.indexOf(".", prefix.length() + 1) < 0)
            {
                totalChildrenTime += (Long)timings.get(key);
            }
        }

        long accountedTime = totalChildrenTime;

        // When the section's own time is larger than its children's sum, it becomes the
        // denominator, and the gap is later reported as "unspecified".
        if(totalChildrenTime < totalSectionTime)
        {
            totalChildrenTime = totalSectionTime;
        }

        if(totalRootTime < totalChildrenTime)
        {
            totalRootTime = totalChildrenTime;
        }

        ArrayList arraylist = new ArrayList();

        for(Object o : timings.entrySet()) {
            Map.Entry e = (Map.Entry)o;
            String name = (String)e.getKey();
            long time = (Long)e.getValue();
            if(name.length() > prefix.length() && name.startsWith(prefix) && name.indexOf(".", prefix.length() + 1) < 0) {
                double sectionPercent = time * 100D / totalChildrenTime;
                double totalPercent = time * 100D / totalRootTime;
                String childName = name.substring(prefix.length());
                arraylist.add(new SectionResult(childName, sectionPercent, totalPercent));
            }
        }

        // Decay all recorded timings
        for (Object o : timings.entrySet())
        {
            Map.Entry e = (Map.Entry) o;
            // Each breakdown call shrinks every timing by 999/1000 with integer division, e.g.
            // 2000 becomes 1998, so older measurements fade away; this happens after the
            // percentages are taken.
            e.setValue((Long)e.getValue() * 999L / 1000L);
        }

        if(totalChildrenTime > accountedTime)
        {
            arraylist.add(new SectionResult("unspecified", (totalChildrenTime - accountedTime) * 100D / totalChildrenTime, ((float)totalChildrenTime - accountedTime) * 100D / totalRootTime));
        }

        // The header entry is inserted at index 0 after sorting, named by the prefix including its
        // trailing dot.
        Collections.sort(arraylist);
        arraylist.add(0, new SectionResult(prefix, 100D, totalChildrenTime * 100D / totalRootTime));
        return arraylist;
    }

    public void switchSection(String name)
    {
        if (!enabled)
        {
            return;
        } else
        {
            endSection();
            startSection(name);
            return;
        }
    }

    public String getSectionPath()
    {
        // An empty path, as after reset or at the top level, is shown as "[UNKNOWN]".
        return currentSection.isEmpty() ? "[UNKNOWN]" : currentSection;
    }
}
