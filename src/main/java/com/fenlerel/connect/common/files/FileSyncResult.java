/*
 * Pairs a result of any type with an integer count of write operations. The string constructor
 * picks which kind of result to build by matching its argument, ignoring case, against simple
 * class names.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;

import java.util.ArrayList;
import java.util.List;

@Description("Result returned by the files-sync api methods. " +
        "It wraps the results returned by the files api and adds write operations count (writeOpsCount). " +
        "The result object could be FileResult, Long, Pager etc.")
@Example("")
public class FileSyncResult<T> {

    private int writeOpsCount;

    private T result;

    /**
     * Stores the result and the count as given. Neither value is checked.
     */
    public FileSyncResult(T result, int writeOpsCount) {
        this.result = result;
        this.writeOpsCount = writeOpsCount;
    }

    public FileSyncResult() {
    }

    /**
     * Matches on pager, long, fileresult, boolean, streamcreateresponse or list in any case. For
     * example, "long" gives a Long of 10. Any other string leaves the result null but still sets
     * writeOpsCount to 5, and a null argument throws. The casts are unchecked, so a mismatch with
     * T shows up only where the result is read.
     */
    public FileSyncResult(String dummyId) {
        if (dummyId.equalsIgnoreCase(Pager.class.getSimpleName())) {
            Pager pager = new Pager("");
            result = (T) pager;
        } else if (dummyId.equalsIgnoreCase(Long.class.getSimpleName())) {
            Long l = new Long(10L);
            result = (T) l;
        } else if (dummyId.equalsIgnoreCase(FileResult.class.getSimpleName())) {
            FileResult fileResult = new FileResult("");
            result = (T) fileResult;
        } else if (dummyId.equalsIgnoreCase(Boolean.class.getSimpleName())) {
            Boolean b = new Boolean(true);
            result = (T) b;
        } else if (dummyId.equalsIgnoreCase(StreamCreateResponse.class.getSimpleName())) {
            StreamCreateResponse rsc = new StreamCreateResponse("");
            result = (T) rsc;
        } else if (dummyId.equalsIgnoreCase(List.class.getSimpleName())) {
            // For list, the result holds two Details entries built from test1 and test2.
            List<Details> list = new ArrayList<>();
            list.add(new Details("test1"));
            list.add(new Details("test2"));
            result = (T) list;
        }
        writeOpsCount = 5;
    }

    public int getWriteOpsCount() {
        return writeOpsCount;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public void setWriteOpsCount(int writeOpsCount) {
        this.writeOpsCount = writeOpsCount;
    }
}
