package androidx.lifecycle.runtime;

/**
 * Support library definition of <a
 * href="{@docRoot}guide/topics/resources/available-resources.html"><code>R.id</code></a> values.
 */
public final class R {

  public static final class id {

    private id() { }

    public static final int view_tree_lifecycle_owner = 0x7f090474;
  }
}
