package unnamed;

import com.tencent.mmkv.MMKV;

/**
 * Opens MMKV stores (MMKV.initialize must have run: Module.init does it).
 */
public final class MmkvUtils {

    private MmkvUtils() {
    }

    public static MMKV getMmkv(String id) {
        return MMKV.mmkvWithID(id);
    }
}
