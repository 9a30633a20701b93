// Stand-in for data binding's generated root androidx.databinding.DataBinderMapperImpl, which the
// data-binding compiler writes into each app and DataBindingUtil creates on start. (No artifact
// holds it.) It merges the app module's mapper; that one lists the mappers of the libraries.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        addMapper(new com.fenlerel.soldatra.DataBinderMapperImpl());
    }
}
