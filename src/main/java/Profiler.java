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

        if(sectionDeque.size() == 1)
        {
            return (String)sectionDeque.getFirst();
        }

        // Cached dotted paths are keyed by the section names in order
        List i = new ArrayList(sectionDeque);

        if(sectionStringMap.containsKey(i))
        {
            return (String)(String)sectionStringMap.get(i);
        } else
        {
            StringBuilder stringbuilder = new StringBuilder();
            for (Object o : sectionDeque)
            {
                String s2 = (String) o;
                stringbuilder.append(s2);
                stringbuilder.append('.');
            }

            if(stringbuilder.length() > 0)
            {
                stringbuilder.deleteCharAt(stringbuilder.length() - 1);
            }

            String s1 = stringbuilder.toString();
            sectionStringMap.put(i, s1);
            return s1;
        }
    }

    public void reset()
    {
        timings.clear();
        sectionDeque.clear();
        timestampDeque.clear();
        currentSection = "";
    }

    public void startSection(String s)
    {
        if (!enabled)
        {
            return;
        }
        if (s.equals("root"))
        {
            sectionDeque.clear();
        }

        sectionDeque.add(s);
        currentSection = getCurrentSection();
        timestampDeque.push(System.nanoTime());
    }

    public void endSection()
    {
        if (!enabled)
        {
            return;
        }
        currentSection = getCurrentSection();

        if (!sectionDeque.isEmpty())
        {
            sectionDeque.removeLast();
        }

        long nanotime = System.nanoTime();
        long i = timestampDeque.isEmpty() ? nanotime : (Long)timestampDeque.pop();
        long delay = nanotime - i;
        if (timings.containsKey(currentSection))
        {
            timings.put(currentSection, (Long)timings.get(currentSection) + delay);
        }
        else
        {
            timings.put(currentSection, Long.valueOf(delay));
        }

        if(delay > TimeUnit.MILLISECONDS.toNanos(100L))
        {
            LOGGER.log(Level.WARNING, "{0} took {1}ms", new Object[] {
                currentSection, Long.valueOf(TimeUnit.NANOSECONDS.toMillis(delay))
            });
        }
        currentSection = getCurrentSection();
    }

    public List getSectionBreakdown(String s)
    {
        if (!enabled)
        {
            return null;
        }

        long totalRootTime = timings.containsKey("root") ? ((Long)timings.get("root")).longValue() : 0L;
        long totalSectionTime = timings.containsKey(s) ? ((Long)timings.get(s)).longValue() : -1L;
        String s2 = s;

        if(s2.length() > 0)
        {
            s2 = s + ".";
        }

        long totalChildrenTime = 0L;

        for (Object o : timings.keySet())
        {
            String key = (String) o;
            if(key.length() > s2.length() && key.startsWith(s2) && key.indexOf(".", s2.length() + 1) < 0)
            {
                totalChildrenTime += ((Long)timings.get(key)).longValue();
            }
        }

        long unaccountedTime = totalChildrenTime;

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
            long time = ((Long)e.getValue()).longValue();
            if(name.length() > s2.length() && name.startsWith(s2) && name.indexOf(".", s2.length() + 1) < 0) {
                double d0 = (double)time * 100D / totalChildrenTime;
                double d1 = (double)time * 100D / totalRootTime;
                String s4 = name.substring(s2.length());
                arraylist.add(new SectionResult(s4, d0, d1));
            }
        }

        // Decay all recorded timings
        for (Object childTime : timings.entrySet())
        {
            Map.Entry e = (Map.Entry) childTime;
            e.setValue(Long.valueOf((((Long)e.getValue()).longValue() * 999L) / 1000L));
        }

        if(totalChildrenTime > unaccountedTime)
        {
            arraylist.add(new SectionResult("unspecified", (double)(totalChildrenTime - unaccountedTime) * 100D / totalChildrenTime, ((float)totalChildrenTime - unaccountedTime) * 100D / totalRootTime));
        }

        Collections.sort(arraylist);
        arraylist.add(0, new SectionResult(s2, 100D, (double)totalChildrenTime * 100D / totalRootTime));
        return arraylist;
    }

    public void switchSection(String s)
    {
        if (!enabled)
        {
            return;
        } else
        {
            endSection();
            startSection(s);
            return;
        }
    }

    public String getSectionPath()
    {
        return currentSection.isEmpty() ? "[UNKNOWN]" : currentSection;
    }
}
