// Stand-in for the country picker library: only the members this app calls.
package com.sahooz.library;

import android.content.Context;

import java.util.Locale;

/**
 * Country lookups under the shrunk name the app uses: ʻ(Context, String) finds a country by its
 * English name or region code, ʻ(Context, Country) gives its flag drawable (a drawable named
 * "flag_" plus the lower-case region code), 0 when there is none.
 */
public final class u2bb_2 {

    private u2bb_2() {
    }

    public static Country ʻ(Context context, String nameOrRegion) {
        if (nameOrRegion == null || nameOrRegion.isEmpty()) {
            return null;
        }
        for (Country country : CountryUtils.getCountries(context, null)) {
            if (nameOrRegion.equalsIgnoreCase(country.getEn()) || nameOrRegion.equalsIgnoreCase(country.getLocale())) {
                return country;
            }
        }
        return null;
    }

    public static int ʻ(Context context, Country country) {
        if (context == null || country == null || country.getLocale() == null) {
            return 0;
        }
        String name = "flag_" + country.getLocale().toLowerCase(Locale.ROOT);
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
