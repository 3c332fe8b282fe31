package q.rorbin.badgeview;

/** Resource IDs for the library's resources.
  */
public final class R {

    /** String resources.
      */
    public final static class string {

        public final static int app_name = 2131230764;
    }

}
