/*
 * Empty interface; it declares no members to implement.
 */
package showcase.ui;

public interface ShowcaseMarker
{
}
