/*
 * Declares an empty package-private class with no members.
 */
package com.ralrafen.swayed.Activity;

class GCMRegisterTask {
}
