package org.obnevan.androlinux;

/** Only a type: the grid fragment keeps one that is handed to it. */
public class ThumbnailerManager {
}
