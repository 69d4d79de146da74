/*
 * An empty class with only a no-argument constructor and no state.
 */
package ui.graphics;

public class Marker
{

  public Marker()
  {
  }
}
