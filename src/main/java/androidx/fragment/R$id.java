/*
 * Holds three integer resource identifiers used as view tags, each assigned once when the class is
 * initialized.
 */
package androidx.fragment;

public final class R$id {

    public static final int fragment_container_view_tag;

    public static final int special_effects_controller_view_tag;

    public static final int visible_removing_fragment_view_tag;

    static {
        // Each blank final field must be assigned exactly once in this block, or the class will
        // not compile.
        fragment_container_view_tag = 0x7F08013A;
        special_effects_controller_view_tag = 0x7F0802E8;
        visible_removing_fragment_view_tag = 0x7F080378;
    }
}
