package androidx.lifecycle.ktx;

/**
 * Support library definition of <a
 * href="/reference/android/support/annotation/AnyRes.html">resource</a> values.
 */
public final class R {

  /**
   * Support library definition of <a
   * href="/guide/topics/resources/available-resources.html"><code>R.id</code></a> values.
   */
  public static final class id {
    private id() { }

    public static final int view_tree_lifecycle_owner = 0x7f090474;
  }
}
