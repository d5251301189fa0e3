package androidx.coordinatorlayout;

/**
 * Resource identifiers of the coordinatorlayout library.
 */
public final class R {

  /**
   * Support library definition of <a
   * href="{@docRoot}guide/topics/resources/available-resources.html"><code>R.attr</code></a>
   * values.
   */
  public static final class attr {
    private attr() {
    }

    public static final int coordinatorLayoutStyle = 0x7f040272;
    public static final int keylines = 0x7f040387;
    public static final int layout_anchor = 0x7f0403a8;
    public static final int layout_anchorGravity = 0x7f0403a9;
    public static final int layout_behavior = 0x7f0403aa;
    public static final int layout_dodgeInsetEdges = 0x7f0403d7;
    public static final int layout_insetEdge = 0x7f0403e3;
    public static final int layout_keyline = 0x7f0403e4;
    public static final int statusBarBackground = 0x7f0404f9;
  }

  /**
   * Support library definition of <a
   * href="{@docRoot}guide/topics/resources/available-resources.html"><code>R.id</code></a>
   * values.
   */
  public static final class id {
    private id() {
    }

    public static final int bottom = 0x7f090152;
    public static final int end = 0x7f090204;
    public static final int left = 0x7f0902d6;
    public static final int none = 0x7f090348;
    public static final int right = 0x7f090379;
    public static final int start = 0x7f0903c8;
    public static final int top = 0x7f090416;
  }

  /**
   * Support library definition of <a
   * href="{@docRoot}guide/topics/resources/available-resources.html"><code>R.style</code></a>
   * values.
   */
  public static final class style {
    private style() {
    }

    public static final int Widget_Support_CoordinatorLayout = 0x7f120425;
  }

  /**
   * Support library definition of <a
   * href="{@docRoot}guide/topics/resources/available-resources.html"><code>R.styleable</code></a>
   * values.
   */
  public static final class styleable {
    private styleable() {
    }

    /**
     * Attributes that can be used with a CoordinatorLayout.
     *
     * @see #CoordinatorLayout_keylines
     * @see #CoordinatorLayout_statusBarBackground
     */
    public static final int[] CoordinatorLayout = {
      0x7f040387, 0x7f0404f9
    };
    /**
     * Attributes that can be used with a CoordinatorLayout child's layout params.
     *
     * @see #CoordinatorLayout_Layout_android_layout_gravity
     * @see #CoordinatorLayout_Layout_layout_anchor
     * @see #CoordinatorLayout_Layout_layout_anchorGravity
     * @see #CoordinatorLayout_Layout_layout_behavior
     * @see #CoordinatorLayout_Layout_layout_dodgeInsetEdges
     * @see #CoordinatorLayout_Layout_layout_insetEdge
     * @see #CoordinatorLayout_Layout_layout_keyline
     */
    public static final int[] CoordinatorLayout_Layout = {
      0x010100b3, 0x7f0403a8, 0x7f0403a9, 0x7f0403aa, 0x7f0403d7, 0x7f0403e3,
      0x7f0403e4
    };
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#layout_gravity}
     * attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
     *
     * @attr name android:layout_gravity
     */
    public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
    /**
     * <p>This symbol is the offset where the {@link R.attr#layout_anchor}
     * attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
     * @attr name androidx.coordinatorlayout:layout_anchor
     */
    public static final int CoordinatorLayout_Layout_layout_anchor = 1;
    /**
     * <p>This symbol is the offset where the {@link R.attr#layout_anchorGravity}
     * attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
     * @attr name androidx.coordinatorlayout:layout_anchorGravity
     */
    public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
    /**
     * <p>This symbol is the offset where the {@link R.attr#layout_behavior}
     * attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
     *
     * @attr name androidx.coordinatorlayout:layout_behavior
     */
    public static final int CoordinatorLayout_Layout_layout_behavior = 3;
    /**
     * <p>This symbol is the offset where the {@link R.attr#layout_dodgeInsetEdges}
     * attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
     * @attr name androidx.coordinatorlayout:layout_dodgeInsetEdges
     */
    public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
    /**
     * <p>This symbol is the offset where the {@link R.attr#layout_insetEdge}
     * attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
     * @attr name androidx.coordinatorlayout:layout_insetEdge
     */
    public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
    /**
     * <p>This symbol is the offset where the {@link R.attr#layout_keyline}
     * attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.
     * @attr name androidx.coordinatorlayout:layout_keyline
     */
    public static final int CoordinatorLayout_Layout_layout_keyline = 6;
    /**
     * <p>This symbol is the offset where the {@link R.attr#keylines}
     * attribute's value can be found in the {@link #CoordinatorLayout} array.
     * @attr name androidx.coordinatorlayout:keylines
     */
    public static final int CoordinatorLayout_keylines = 0;
    /**
     * <p>This symbol is the offset where the {@link R.attr#statusBarBackground}
     * attribute's value can be found in the {@link #CoordinatorLayout} array.
     *
     * @attr name androidx.coordinatorlayout:statusBarBackground
     */
    public static final int CoordinatorLayout_statusBarBackground = 1;
  }
}
