/*
 * Keeps a list of spare byte arrays, ordered by length, so callers can reuse one instead of
 * allocating. get scans from the shortest upward and hands out the first array longer than the
 * request, removing it and subtracting its length from the running total; otherwise it allocates a
 * new array of exactly the requested length. put appends an array, adds its length to the total
 * and re-sorts the list, so get's first match is the shortest that is long enough.
 */
package com.nostra13.universalimageloader.cache.custompool;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LruBytesPool {

    List<byte[]> mBytesList;
    Map<byte[], Integer> mBytesGetCountMap;
    /**
     * Sum of the lengths of the arrays currently held in the list; put adds to it and get
     * subtracts from it.
     */
    int mSize;
    int mPoolMaxSize;

    public LruBytesPool(int poolSize){
        this.mPoolMaxSize = poolSize;
        initPool();
    }

    private void initPool(){
        mBytesList = new LinkedList<byte[]>();
        mBytesGetCountMap = new HashMap<byte[], Integer>();
    }

    public byte[] get(int size){
        Iterator iterator = mBytesList.iterator();
        while(iterator.hasNext()){
            byte[] bs = (byte[]) iterator.next();
            // Strictly greater: a request for 100 skips a 100-byte array and takes a 128-byte one,
            // so the caller may get more bytes than asked for.
            if (bs.length > size) {
                // take the first pooled array larger than the requested size
                if (mBytesGetCountMap.containsKey(bs)){
                    int count = mBytesGetCountMap.get(bs).intValue();
                    mBytesGetCountMap.put(bs, ++count);
                } else {
                    mBytesGetCountMap.put(bs, 1);
                }

                iterator.remove();
                mSize -= bs.length;
                return bs;
            }
        }

        // Nothing pooled is long enough, so the total is left unchanged.
        byte[] bytes = new byte[size];
        return bytes;
    }

    public void put(byte[] bytes){
        if (bytes.length + mSize > mPoolMaxSize) {
            clear(bytes.length);
        }

        mBytesList.add(bytes);
        mSize += bytes.length;

        // sort from small to large
        Collections.sort(mBytesList, new Comparator<byte[]>() {
            @Override
            public int compare(byte[] bytes1, byte[] bytes2) {
                // Lengths are never negative, so this subtraction cannot overflow.
                return bytes1.length - bytes2.length;
            }
        });
    }

    private void clear(int i){

    }
}
