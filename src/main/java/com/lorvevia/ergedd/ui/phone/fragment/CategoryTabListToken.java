/*
 * Captures the generic type List<CategoryTabBean> so Gson can deserialize a JSON array into that
 * list.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import com.google.gson.reflect.TypeToken;
import com.lorvevia.ergedd.data.CategoryTabBean;

import java.util.List;

final class CategoryTabListToken extends TypeToken<List<CategoryTabBean>> {
}
