package ui.graphics;

/**
 * The shape that a ShapeConstantState belongs to. Holds no state of its own; states are matched to
 * it by identity.
 */
public final class ShapeModel
{
}
