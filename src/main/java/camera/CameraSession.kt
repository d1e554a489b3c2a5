/*
 * Declares an empty camera session type with no members.
 */
package camera

class CameraSession
