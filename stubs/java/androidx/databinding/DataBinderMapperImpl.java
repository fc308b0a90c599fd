// Stand-in for the class the data-binding compiler generates in an app build: it registers the
// app module's mapper with the runtime stand-in, the way a generated build registers it.
package androidx.databinding;

class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.solrevia.outthedoor.DataBinderMapperImpl());
    }
}
