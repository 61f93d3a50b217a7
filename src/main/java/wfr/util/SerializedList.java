/*
 * Keeps list elements on disk: index i is a subfolder of folder named with i padded to five
 * digits, such as 3 becoming "00003", and holding one file named by the element's GUID that
 * contains the Java-serialized object. size counts the entries of folder, and inserting or
 * removing renames later subfolders to shift their indexes. get caches the last object it read by
 * index, and each mutating path clears that cache. add and indexOf cast elements to GUIDInterface.
 */
package wfr.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class SerializedList<E> implements List<E>, Serializable{
	
	private File folder;
	
	private static final long serialVersionUID = 24543054048325854L;
	
	public Iterator<E> iterator() {
		return null;
	}
	
	/**
	 * Any failure prints the stack trace, removes the slot at index again and returns false.
	 */
	private boolean addFile(Object o, int index){
		lastIndex = -1;
		try{
			File indexFolder;
			if(!(indexFolder = getIndexFolder(index)).exists())
				indexFolder.mkdirs();
			
			File f = new File(indexFolder.getAbsolutePath() + File.separatorChar + ((GUIDInterface)o).getGUID());
			
			FileOutputStream fileOutputStream = new FileOutputStream(f);
			ObjectOutputStream outObject = null;
			try{
				outObject = new ObjectOutputStream(fileOutputStream);
				outObject.writeObject(o);
			}
			finally{
				if(outObject != null)
					outObject.close(); 
			}
		}catch(Exception exc){
			exc.printStackTrace();
			remove(index);
			return false;
		}
		return true;
	}
	
	/**
	 * Linear scan that compares each index's first file name with the GUID.
	 */
	public int indexOf(Object o) {
		int size = size();
		for(int i = 0; i < size; i++)
			if(getIndexFile(i).getName().equals(((GUIDInterface)o).getGUID()))
				return i;
		return -1;
	}
	
	public boolean containsAll(Collection<?> c) {
		return false;
	}
	
	private static String formatIndex(int index){
		DecimalFormat dec = new DecimalFormat();
		// Grouping size 0 leaves out digit grouping, so 42 formats as "00042", and
		// Integer.parseInt can read the name back in add and remove.
		dec.setGroupingSize(0);
		dec.setMinimumIntegerDigits(5);
		return dec.format(index);
	}
	
	public ListIterator<E> listIterator(int index) {
		return null;
	}
	
	public <T> T[] toArray(T[] a) {
		return null;
	}
	
	public boolean addAll(int index, Collection<? extends E> c) {
		return false;
	}
	
	public int lastIndexOf(Object o) {
		return -1;
	}
	
	private File getIndexFile(int index){
		File indexFolder = getIndexFolder(index);
		// Returns the first entry of the index folder, or null when it is empty.
		File[] files = indexFolder.listFiles();
		if(files.length > 0)
			return files[0];
		return null;
	}
	
	public boolean retainAll(Collection<?> c) {
		return false;
	}
	
	public int size() {
		// Counts every entry in folder, so any other file placed there also counts as an element.
		if(folder.list() != null)
			return folder.list().length;
		return 0;
	}
	
	public E remove(int index) {
		// The element is read before its files are deleted so it can be returned.
		E element = index >= 0 ? get(index) : null;
		if(index >= 0 && removeFile(index)){
			lastIndex = -1;
			File[] files = folder.listFiles(); 
			// The fixed five-digit names make this name sort match numeric order. The removed
			// folder is already gone, so files[index] is the old index+1: removing 1 from 00000,
			// 00001, 00002 renames 00002 to 00001.
			Arrays.sort(files);
			if(index < size())
				for(int i = index; i < files.length; i++){
					File f = new File(files[i].getParent() + File.separatorChar + formatIndex(Integer.parseInt(files[i].getName()) - 1));
					files[i].renameTo(f);
				}
		}
		return element;
	}
	
	public void clear() {
		// Removing from the end means no later folders need renaming.
		int size = size() - 1;
		for(int i = size; i >= 0; i--)
			remove(i);
	}
	
	public boolean remove(Object o) {
		return remove(indexOf(o)) != null; 
	}
	
	public void add(int index, Object element) {
		File[] files = folder.listFiles(); 
		Arrays.sort(files);
		// Renames from the highest index down so no target name exists yet: inserting at 1 into
		// three elements moves 00002 to 00003, then 00001 to 00002.
		for(int i = files.length - 1; i >= index; i--){
			File f = new File(files[i].getParent() + File.separatorChar + formatIndex(Integer.parseInt(files[i].getName()) + 1));
			files[i].renameTo(f);
		}
		addFile(element, index);
	}
	
	private boolean removeFile(int index){
		lastIndex = -1;
		// Deletes the element file first, because the folder can only be deleted once it is empty.
		File indexFile = getIndexFile(index);
		if(indexFile != null)
			indexFile.delete();
		File indexFolder = getIndexFolder(index);
		if(indexFolder != null){
			indexFolder.delete();
			return true;
		}
		return false;
	}
	
	public List<E> subList(int fromIndex, int toIndex) {
		return null;
	}
	
	public E set(int index, Object element) {
		return null;
	}
	
	public ListIterator<E> listIterator() {
		return null;
	}
	
	public boolean contains(Object o) {
		return indexOf(o) != -1;
	}
	
	public boolean add(Object e) {
		int size = size();
		// Appends at index size().
		return addFile(e, size);
	}

	public SerializedList(File folder){
		this.folder = folder; 
		if(!folder.exists())
			folder.mkdirs();
	}
	
	public E get(int index) {
		return getFile(index);
	}
	
	public boolean addAll(Collection<? extends E> c) {
		return false;
	}

	private int lastIndex = -1;
	private E lastObject;
	
	private E getFile(int index) {
		// A hit returns the same cached instance, so changes made to it are not written back to
		// disk.
		if(index == lastIndex){
			return lastObject; 
		}
		// lastIndex is set before reading, so a failed read caches null for that index.
		lastIndex = index;
		FileInputStream inputStream = null;
		ObjectInputStream instreamObject = null;
		try{
			File indexFile = getIndexFile(index);
			if(indexFile != null){
				inputStream = new FileInputStream(indexFile);
				Object o = null;
				try{
					instreamObject = new ObjectInputStream(inputStream);
					o = instreamObject.readObject(); 
				}
				finally{
					if(instreamObject != null)
						instreamObject.close();
					if(inputStream != null)
						inputStream.close();
				}
				lastObject = (E)o;
				return lastObject;
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}
		lastObject = null;
		return null;
	}
	
	public boolean isEmpty() {
		return size() == 0;
	}
	
	public Object[] toArray() {
		return null;
	}
	
	private File getIndexFolder(int index){
		return new File(folder.getAbsolutePath() + File.separatorChar + formatIndex(index));
	}
	
	public boolean removeAll(Collection<?> c) {
		return false;
	}
}
