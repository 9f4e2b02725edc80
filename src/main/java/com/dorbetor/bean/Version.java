/*
 * Wraps a dotted numeric version string that is checked on construction, and orders versions part
 * by part as integers, padding the shorter one with zeros. equals and hashCode both follow that
 * ordering, so "1.0" and "1" are equal.
 */
package com.dorbetor.bean;

public class Version implements Comparable<Version> {
    private String version;

    public Version(String version) {
        if (version == null)
            throw new IllegalArgumentException("Version can not be null");
        // Only digits joined by single dots pass, so "1.2.3" is accepted while "1.", ".1", "v1"
        // and "" throw.
        if (!version.matches("[0-9]+(\\.[0-9]+)*"))
            throw new IllegalArgumentException("Invalid version format");
        this.version = version;
    }

    @Override
    public int compareTo(Version that) {
        // Any version ranks above null.
        if (that == null)
            return 1;
        String[] thisParts = this.get().split("\\.");
        String[] thatParts = that.get().split("\\.");
        int length = Math.max(thisParts.length, thatParts.length);
        for (int i = 0; i < length; i++) {
            // Missing parts count as 0. For "1.2" against "1.10", the first parts are 1 and 1,
            // then 2 < 10, so the result is -1; a part too large for an int makes parseInt throw.
            int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ? Integer.parseInt(thatParts[i]) : 0;
            if (thisPart < thatPart)
                return -1;
            if (thisPart > thatPart)
                return 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that)
            return true;
        if (that == null)
            return false;
        if (this.getClass() != that.getClass())
            return false;
        return this.compareTo((Version) that) == 0;
    }

    @Override
    public int hashCode() {
        // Trailing zero parts are left out, as in compareTo, so "1.0" and "1" hash alike.
        String[] parts = this.get().split("\\.");
        int length = parts.length;
        while (length > 1 && Integer.parseInt(parts[length - 1]) == 0)
            length--;
        int hash = 0;
        for (int i = 0; i < length; i++)
            hash = 31 * hash + Integer.parseInt(parts[i]);
        return hash;
    }

    public final String get() {
        return this.version;
    }
}
