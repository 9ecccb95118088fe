package androidx.fragment;

public final class R {
  private R() {}

  public static final class anim {
    public static final int fragment_fast_out_extra_slow_in = 0x7f01001f;

    private anim() {}
  }

  public static final class animator {
    public static final int fragment_close_enter = 0x7f020000;

    public static final int fragment_close_exit = 0x7f020001;

    public static final int fragment_fade_enter = 0x7f020002;

    public static final int fragment_fade_exit = 0x7f020003;

    public static final int fragment_open_enter = 0x7f020004;

    public static final int fragment_open_exit = 0x7f020005;

    private animator() {}
  }

  public static final class id {
    public static final int fragment_container_view_tag = 0x7f080090;

    public static final int special_effects_controller_view_tag = 0x7f080107;

    public static final int visible_removing_fragment_view_tag = 0x7f08014f;

    private id() {}
  }

  public static final class styleable {
    public static final int[] Fragment = new int[] {
        0x01010003, 0x010100d0, 0x010100d1
      };

    public static final int Fragment_android_id = 1;

    public static final int Fragment_android_name = 0;

    public static final int Fragment_android_tag = 2;

    public static final int[] FragmentContainerView = new int[] {
        0x01010003, 0x010100d1
      };

    public static final int FragmentContainerView_android_name = 0;

    public static final int FragmentContainerView_android_tag = 1;

    private styleable() {}
  }
}
