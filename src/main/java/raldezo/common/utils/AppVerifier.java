/*
 * Decides whether the running install looks altered. It compares the package name with a resource
 * string run through decode, and only when they match does it check the shapes of the version name
 * and version code. Any failed check marks the install as suspect.
 */
package raldezo.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import raldezo.common.R;

/**
 * 应用验证.
 */
public final class AppVerifier {
    /**
     * Substitutes by position: each character's index in src picks the character at the same index
     * in map. Every input character must therefore occur in src, or charAt(-1) throws.
     */
    public static String decode(String cypher) {
        final String src = "x3R19EWojmft8K-.Lsb2TAweIFpXHO/UJGuMDgqrB4SP5Z7Q0zkVNYvhacCinl6dy";
        final String map = "RuiHyK/xOnlwpIWQ.MCB-hftSDmJscFrU8NqeAv94P3db012ZG5Y6kVTjXogazEL7";
        final char[] origin = new char[cypher.length()];
        for (int i = 0; i < cypher.length(); ++i) {
            final int cn = src.indexOf(cypher.charAt(i));
            origin[i] = map.charAt(cn);
        }
        return new String(origin);
    }

    public static boolean isTampered(Context context) {
        // Starts out suspect when the package name differs from the decoded resource string.
        boolean suspect = !context.getPackageName().equals(decode(
                context.getString(R.string.pn)));
        if (!suspect) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                // 在版本名异常(非规范)或版本号异常时，认为被篡改
                final String version = info.versionName;
                final boolean mVersion = isVersionMalformed(version);
                final int v = info.versionCode;
                // The version code must be at least 70000, with its last two digits between 1 and
                // 31 and the two digits before them between 1 and 12. For example, 170512 gives 12
                // and 5 and passes, while 170500 fails because its last pair is zero.
                final boolean mVCode = v < 70000
                    || !((v %100) != 0
                        && (v %100 <= 31)
                        && ((v -(v %100)) /100 %100 != 0)
                        && ((v -(v %100)) /100 %100 <= 12));
                if (mVersion || mVCode) {
                    suspect = true;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return suspect;
    }

    /**
     * The name is malformed unless it splits on dots into exactly three parts that all parse as
     * ints, so "2.1.0" passes and "2.1" or "2.1.b" do not.
     */
    private static boolean isVersionMalformed(String verName) {
        boolean malformed = true;
        final String[] setVerTxt = verName.split("\\.");
        if (setVerTxt.length == 3) {
            try {
                for (String set : setVerTxt) {
                    Integer.parseInt(set);
                }
                malformed = false;
            } catch (NumberFormatException ignored) {
            }
        }
        return malformed;
    }
}
