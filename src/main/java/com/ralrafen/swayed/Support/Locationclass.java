package com.ralrafen.swayed.Support;

/**
 * Only its name is used, as a log tag.
 */
public class Locationclass {
}
