/*
 * Plain holder for a float rectangle given by its minimum and maximum corners.
 */
package app.dalvania;

final class FloatRect {

	float minX, minY, maxX, maxY;
}
