/*
 * Stand-in for the 3D ad engine's player, the type of a field of the vendored Dravibex that
 * nothing uses. Ads are not rebuilt.
 */
package kr.co.dravibex;

public class DravibexPlayer {
}
