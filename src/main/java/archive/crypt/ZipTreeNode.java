/*
 * Builds a folder tree lazily from pairs of zip paths and entry lists. The root receives every
 * pair, and the first resolve on a node runs populate. populate files single-element paths as
 * children under their name, keeping the first entry of each list. It hands the rest of a deeper
 * path to one child node per first folder name, which sorts it when that child is resolved. As a
 * result, folders with no entry of their own still appear. Each node keeps a weak link to its
 * parent plus the parent's path captured at creation.
 */
package archive.crypt;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import java.util.ArrayList;

import app.util.MutableEntry;

/**
 * Used to traverse zip file tree hierarchically while supporting missing folder entries.
 *
 */
public final class ZipTreeNode {

	/**
	 * Root node: the pairs stay unexamined until populate, and with no parent link or parent path
	 * getPath returns "".
	 */
	public ZipTreeNode(Iterable<Map.Entry<String, LinkedList<ZipArchiveEntry>>> entries) {
		pendingEntries = entries;
	}

	/**
	 * Returns this node, a child ZipTreeNode for a folder, a ZipArchiveEntry for a file, or null.
	 * Leading slashes are ignored, so "/a/b" looks up "a" here and resolves "/b" in that child.
	 */
	public final Object resolve(String path) {
		if (path == null)
			return this;

		// Counts leading slashes; the element then ends at the next '/' after them, or at the end
		// of the string. For example, "/a/b" gives prefix 1 and element end 2, which looks up "a"
		// and passes "/b" on.
		int parsedPrefixLength = 0;
		while (parsedPrefixLength < path.length() &&
			path.charAt(parsedPrefixLength) == '/')
			++parsedPrefixLength;
		int pathElementLength =
			path.indexOf('/', parsedPrefixLength + 1);
		if (pathElementLength < 0)
			pathElementLength = path.length();
		if (pathElementLength == parsedPrefixLength)
			// Path contained only '/' characters.
			return this;

		populate();

		// With no leading slash and no later slash, the whole string is the key, so no substring
		// is needed.
		if (parsedPrefixLength == 0 && pathElementLength == path.length())
			return children.get(path);

		String pathElement =
			path.substring(parsedPrefixLength, pathElementLength);
		Object pathElementEntry =
			children.get(pathElement);
		if (pathElementLength == path.length())
			return pathElementEntry;

		// Only folder nodes can contain more path elements; a file entry or a missing name yields
		// null.
		if (!(pathElementEntry instanceof ZipTreeNode))
			return null;

		String remainingPath = path.substring(pathElementLength);
		return ((ZipTreeNode)pathElementEntry).resolve(remainingPath);
	}

	public final String getPath() {
		// Uses the live parent while it is reachable; once it has been collected, falls back to
		// the path captured in the constructor.
		ZipTreeNode parent = parentRef == null ? null : parentRef.get();

		if (parent == null && parentPath == null)
			return "";

		String parentPath =
			parent == null ? this.parentPath : parent.getPath();
		// A parent path of "a" and name "b" give "a/b"; a child of the root gets just its name,
		// since the root's path is "".
		return parentPath.length() > 0 ?
			parentPath + "/" + name : name;
	}

	public ZipTreeNode(ZipTreeNode parent, String name) {
		// The parent's path is captured now, while the parent is certainly reachable.
		parentRef = new WeakReference<ZipTreeNode>(parent);
		if (parent != null)
			parentPath = parent.getPath();
		this.name = name;

		// A modifiable list, because the parent's populate appends this child's pending pairs to
		// it.
		pendingEntries = new ArrayList<Map.Entry<String, LinkedList<ZipArchiveEntry>>>();
	}

	public long modifiedTime;
	/**
	 * Values are child ZipTreeNodes for folders or ZipArchiveEntry objects for files, keyed by one
	 * path element.
	 */
	public HashMap<String, Object> children = new HashMap<String, Object>();
	public String name;
	public String parentPath;
	public WeakReference<ZipTreeNode> parentRef;
	public boolean populated;

	public Iterable<Map.Entry<String, LinkedList<ZipArchiveEntry>>> pendingEntries;

	// Has side effect on this!
	public final void populate() {
		// Runs at most once per node; afterwards pendingEntries is null and children is complete.
		if (populated)
			return;

		for (Map.Entry<String, LinkedList<ZipArchiveEntry>> pathAndZipEntry : pendingEntries) {
			String path = pathAndZipEntry.getKey();

			int parsedPrefixLength = 0;
			while (parsedPrefixLength < path.length() &&
				path.charAt(parsedPrefixLength) == '/')
				++parsedPrefixLength;
			int pathElementLength =
				path.indexOf('/', parsedPrefixLength + 1);
			if (pathElementLength < 0)
				pathElementLength = path.length();
			// A path made only of slashes is this folder's own entry. For example, the root hands
			// "a/" to child "a" as "/", and that entry's time becomes the child's modifiedTime.
			if (pathElementLength == parsedPrefixLength) {
				// Path contained only '/' characters.
				modifiedTime = pathAndZipEntry.getValue().getFirst().getTime();
				continue;
			}

			if (parsedPrefixLength == 0 && pathElementLength == path.length()) {
				// No folder element in path.
				children.put(path, pathAndZipEntry.getValue().getFirst());
				continue;
			}

			String pathElement =
				path.substring(parsedPrefixLength, pathElementLength);

			// Later entries with the same name overwrite earlier ones in children.
			if (pathElementLength == path.length()) {
				// Path leads to a file.
				children.put(pathElement, pathAndZipEntry.getValue().getFirst());
				continue;
			}

			ZipTreeNode treeNode;
			Object treeNodeUntyped =
				children.get(pathElement);
			// A name that already holds a file entry is replaced by a new folder node.
			if (treeNodeUntyped instanceof ZipTreeNode)
				treeNode = (ZipTreeNode)treeNodeUntyped;
			else {
				treeNode = new ZipTreeNode(this, pathElement);
				children.put(pathElement, treeNode);
			}

			// The remainder keeps its leading '/': "a/b/c" reaches child "a" as "/b/c", and the
			// child's populate strips the slash again.
			Map.Entry<String, LinkedList<ZipArchiveEntry>> pendingEntry =
				new MutableEntry<String, LinkedList<ZipArchiveEntry>>(
					path.substring(pathElementLength), pathAndZipEntry.getValue());
			((Collection<Map.Entry<String, LinkedList<ZipArchiveEntry>>>)treeNode.pendingEntries).add(pendingEntry);
		}

		// The pairs are dropped once sorted; a second populate returns early before reaching the
		// loop.
		pendingEntries = null;

		populated = true;
	}

}
