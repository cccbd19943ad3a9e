/*
 * Loads the province and city list from the raw "areas" JSON resource into Province objects. It
 * then flattens them into an array of province names and a map from each province name to its city
 * names. The first province and its first city become the current selection. Subclasses call
 * initProvinceDatas, which runs prepareProvinces first. Errors are printed and stop loading,
 * leaving whatever was built up to that point.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.util.Log;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.model.City;
import com.quaralix.mobilemoko.model.Province;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseLocationActivity extends Activity {

    protected String[] mProvinceDatas;
    /**
     * Keyed by province name, so two provinces with the same name keep only the later one's
     * cities.
     */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    protected String mCurrentProviceName;
    protected String mCurrentCityId;
    protected String mCurrentCityName;
    ArrayList<Province> provinces;

    protected void initProvinceDatas() {
        prepareProvinces();
        try {
            List<Province> provinceList = provinces;
            if (null != provinceList && !provinceList.isEmpty()) {
                mCurrentProviceName = provinceList.get(0).getName();
                List<City> cityList = provinceList.get(0).getCites();
                if (null != cityList && !cityList.isEmpty()) {
                    mCurrentCityName = cityList.get(0).getName();
                    mCurrentCityId = cityList.get(0).getId();
                }
            }
            // prepareProvinces always leaves provinces non-null, so an empty file gives a
            // zero-length array here.
            mProvinceDatas = new String[provinceList.size()];
            for (int i = 0; i < provinceList.size(); i++) {
                mProvinceDatas[i] = provinceList.get(i).getName();
                String[] cityNames = new String[provinceList.get(i).getCityNames().size()];
                for (int j = 0; j < provinceList.get(i).getCityNames().size(); j++) {
                    cityNames[j] = provinceList.get(i).getCityNames().get(j);
                }
                mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void prepareProvinces() {
        provinces = new ArrayList<>();
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            InputStream im = getResources().openRawResource(R.raw.areas);
            if (im != null) {
                // The whole stream is gathered in 32 KB chunks before it is decoded as UTF-8, so a
                // multi-byte character split across two chunks still decodes correctly.
                byte[] buff = new byte[32768];
                int temp = 0;
                while ((temp = im.read(buff)) != -1) {
                    byteStream.write(buff, 0, temp);
                }

                String tempStr = byteStream.toString("UTF-8");

                im.close();

                // Expects a top-level array of objects, each with "id", "name" and a "citys" array
                // of id/name objects. A missing key makes getString throw, which ends loading with
                // the provinces added so far.
                JSONArray arr = new JSONArray(tempStr);
                Log.d("moko", "array.length is " + arr.length());
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = (JSONObject) arr.get(i);
                    Province pro = new Province();
                    String idS = obj.getString("id");
                    // An empty id or name leaves that field unset on the Province.
                    if (idS != null && !idS.equals("")) {
                        pro.setId(idS);
                    }
                    String nameS = obj.getString("name");
                    if (nameS != null && !nameS.equals("")) {
                        pro.setName(nameS);
                    }

                    JSONArray array = obj.getJSONArray("citys");
                    if (array != null) {
                        ArrayList<String> cityNames = new ArrayList<>();
                        ArrayList<Integer> cityIds = new ArrayList<>();
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject item = (JSONObject) array.get(j);
                            String idC = item.getString("id");
                            if (idC != null && !idC.equals("")) {
                                // City ids are parsed as integers, so a non-numeric id throws and
                                // ends loading. An empty id is skipped while its name is still
                                // kept, so cityIds and cityNames can differ in length and stop
                                // lining up by index.
                                cityIds.add(Integer.parseInt(idC));
                            }
                            String nameC = item.getString("name");
                            if (nameC != null && !nameC.equals("")) {
                                cityNames.add(nameC);

                            }
                        }
                        pro.setCityIds(cityIds);
                        pro.setCityNames(cityNames);
                    }
                    provinces.add(pro);
                }
                List<String> mProvinceList = new ArrayList<>();
                for (Province province : provinces) {
                    mProvinceList.add(province.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
