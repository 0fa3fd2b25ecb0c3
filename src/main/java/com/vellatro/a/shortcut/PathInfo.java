/*
 * Plain holder pairing a name and path with a FileType node.
 */
package com.vellatro.a.shortcut;

public final class PathInfo {
    public String name;
    public FileType node;
    public String path;
}
