/*
 * Plain holder for one point as float x and y coordinates.
 */
package app.dalvania;

final class FloatPoint {

	float posX, posY;
}
