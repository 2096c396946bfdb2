package androidx.databinding;

/**
 * Data-binding code generated for the app: the mapper DataBindingUtil loads, merging the
 * mappers of the modules that hold binding layouts.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper("com.smart.edge_screen_song");
    addMapper("com.solderia.lib_base");
  }
}
