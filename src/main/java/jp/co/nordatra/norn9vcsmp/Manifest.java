/*
 * Declares the package's custom C2D_MESSAGE permission name as a string constant.
 */
package jp.co.nordatra.norn9vcsmp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.co.nordatra.norn9vcsmp.permission.C2D_MESSAGE";
    }
}
