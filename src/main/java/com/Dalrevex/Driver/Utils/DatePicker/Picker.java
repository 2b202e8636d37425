/*
 * Loads the province, city and district tree from an asset once per dialog and shows it as three
 * linked NumberPickers. Each wheel's value is an index into the list above it: the province value
 * selects an entry of items, the city value an entry of that province's cities, the district value
 * an entry of that city's districts. Changing a higher wheel refills every lower wheel through
 * updateCities and updateDistricts and resets them to index 0. The initial fill instead looks up
 * the names given to the Builder.
 */
package com.Dalrevex.Driver.Utils.DatePicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.Dalrevex.Driver.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市区选择弹窗：省、市、区县三列联动滚轮，数据来自 assets/citylist.json。
 * 按 setProvince/setCity/setDistrict 的名称预选，找不到的取第一项。
 * 没有下辖区县的城市在第三列显示城市本身。点"确定"回调数据列表和三列的下标。
 */
public class Picker {

    public interface PickerSelectListener {
        void onSelect(List<JsonBean> options1Items, int province, int city, int district);
    }

    private static final String DATA_FILE = "citylist.json";

    private final BottomSheetDialog dialog;
    private final NumberPicker provincePicker, cityPicker, districtPicker;
    /**
     * Never null: loadData returns an empty list on failure, and in that case the wheels are left
     * unfilled and confirming calls no listener.
     */
    private final List<JsonBean> items;

    private Picker(final Builder builder) {
        items = loadData(builder.context);
        View view = LayoutInflater.from(builder.context).inflate(R.layout.picker_dialog, null);
        dialog = PickerHelper.createDialog(builder.context, view);

        TextView title = view.findViewById(R.id.Picker_Title);
        title.setText(builder.titleText);
        provincePicker = view.findViewById(R.id.Picker_Province);
        cityPicker = view.findViewById(R.id.Picker_City);
        districtPicker = view.findViewById(R.id.Picker_District);

        // Skipped for an empty list, since updateCities and updateDistricts index into items.
        if (!items.isEmpty()) {
            int p = 0;
            for (int i = 0; i < items.size(); i++) {
                // The first province whose name matches wins; a null or unknown name keeps index
                // 0.
                if (items.get(i).getName().equals(builder.province)) {
                    p = i;
                    break;
                }
            }
            String[] provinces = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                provinces[i] = items.get(i).getName();
            }
            PickerHelper.setNames(provincePicker, provinces, p);
            // Cities must be filled before districts, because updateDistricts reads the city
            // wheel's value.
            updateCities(builder.city);
            updateDistricts(builder.district);
        }

        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Passing null matches no name, so both lower wheels go back to their first entry.
                updateCities(null);
                updateDistricts(null);
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDistricts(null);
            }
        });

        view.findViewById(R.id.Picker_Cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.Picker_OK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!items.isEmpty()) {
                    // The listener gets indices, not names; when the chosen city has no districts
                    // the district index is 0 and stands for the city itself.
                    builder.listener.onSelect(items, provincePicker.getValue(), cityPicker.getValue(), districtPicker.getValue());
                }
            }
        });
    }

    /**
     * 按所选省份填充城市列，选中名为 name 的城市
     */
    private void updateCities(String name) {
        // Relies on provincePicker already holding a valid index into items.
        List<JsonBean.CityBean> cities = items.get(provincePicker.getValue()).getCity();
        String[] names = new String[cities.size()];
        int index = 0;
        for (int i = 0; i < cities.size(); i++) {
            names[i] = cities.get(i).getName();
            // No break here, so if names repeat the last match is selected.
            if (names[i].equals(name)) {
                index = i;
            }
        }
        PickerHelper.setNames(cityPicker, names, index);
    }

    /**
     * 按所选城市填充区县列，选中名为 name 的区县；城市没有区县时显示城市本身
     */
    private void updateDistricts(String name) {
        // Indexes into the city list just filled by updateCities, so the city wheel must be
        // current.
        JsonBean.CityBean city = items.get(provincePicker.getValue()).getCity().get(cityPicker.getValue());
        List<JsonBean.DistrictBean> districts = city.getDistrict();
        if (districts.isEmpty()) {
            PickerHelper.setNames(districtPicker, new String[]{city.getName()}, 0);
            return;
        }
        String[] names = new String[districts.size()];
        int index = 0;
        for (int i = 0; i < districts.size(); i++) {
            names[i] = districts.get(i).getName();
            // As in updateCities, a repeated name selects its last occurrence.
            if (names[i].equals(name)) {
                index = i;
            }
        }
        PickerHelper.setNames(districtPicker, names, index);
    }

    private static List<JsonBean> loadData(Context context) {
        // try-with-resources closes the reader on both success and failure; the stream is decoded
        // as UTF-8.
        try (Reader reader = new InputStreamReader(context.getAssets().open(DATA_FILE), StandardCharsets.UTF_8)) {
            List<JsonBean> list = new Gson().fromJson(reader, new TypeToken<List<JsonBean>>() {
            }.getType());
            // Gson returns null for an empty file, which falls through to the empty list.
            if (list != null) {
                return list;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private final PickerSelectListener listener;
        private String titleText;
        /**
         * Names are compared with equals against the JSON names, so they must match exactly.
         */
        private String province, city, district;

        public Builder(Context context, PickerSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        /**
         * 预选的省份名称，可为 null
         */
        public Builder setProvince(String province) {
            this.province = province;
            return this;
        }

        /**
         * 预选的城市名称，可为 null
         */
        public Builder setCity(String city) {
            this.city = city;
            return this;
        }

        /**
         * 预选的区县名称，可为 null
         */
        public Builder setDistrict(String district) {
            this.district = district;
            return this;
        }

        public Picker build() {
            return new Picker(this);
        }
    }
}
