/*
 * Maps an item position to its section name.
 */
package app.ui.fastscroll;

public interface SectionNameProvider {
    String getSectionName(int position);
}
