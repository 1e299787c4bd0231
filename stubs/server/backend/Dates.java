// Part of the backend stand-in for the app's unavailable server: dates.
// Replies carry UTC "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"; local times from the app are read in the JVM's zone.
package backend;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public final class Dates {
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private Dates() {}

    public static String now() { return iso(Instant.now()); }

    public static String iso(Instant t) { return ISO.format(t); }

    /** ISO UTC text to an Instant; null when absent or unparsable. */
    public static Instant parseIso(Object text) {
        try { return Instant.parse(text.toString()); } catch (RuntimeException e) { return null; }
    }

    /** Local "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd" (midnight) to an Instant; null if unparsable. */
    public static Instant parseLocal(Object text) {
        for (String f : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
            try {
                return LocalDateTime.parse(text.toString().trim(), DateTimeFormatter.ofPattern(f)).atZone(ZoneId.systemDefault()).toInstant();
            } catch (RuntimeException e) { /* next form */ }
        }
        LocalDate d = parseDay(text);
        return d == null ? null : d.atStartOfDay(ZoneId.systemDefault()).toInstant();
    }

    /** "yyyy-MM-dd" to a LocalDate (its toString() gives the text back); null if unparsable. */
    public static LocalDate parseDay(Object text) {
        try { return LocalDate.parse(text.toString().trim()); } catch (RuntimeException e) { return null; }
    }

    /** The local date of an instant. */
    public static LocalDate localDay(Instant t) { return t.atZone(ZoneId.systemDefault()).toLocalDate(); }
}
