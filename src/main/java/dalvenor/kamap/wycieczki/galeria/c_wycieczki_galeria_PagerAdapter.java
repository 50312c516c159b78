/*
 * Feeds the gallery pager from c_Opcje.wycieczkiOpcje.wycieczkaOgladana.punkty, read live on each
 * call. The page count is the list size, each page is a c_wycieczki_galeria_TabFragment created
 * for its index, and tab titles are point names.
 */
package dalvenor.kamap.wycieczki.galeria;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import dalvenor.kamap_pro.c_Opcje;

public class c_wycieczki_galeria_PagerAdapter extends FragmentPagerAdapter
{

    public c_wycieczki_galeria_PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return c_wycieczki_galeria_TabFragment.newInstance(position);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        String wynik="";
        // Names longer than 20 characters are cut to their first 20, so a 25-character name shows
        // 20; shorter names appear whole.
        if(c_Opcje.wycieczkiOpcje.wycieczkaOgladana.punkty.get(position).nazwa.length()>20)
        {
            wynik=c_Opcje.wycieczkiOpcje.wycieczkaOgladana.punkty.get(position).nazwa.substring(0,20);
        }else
        {
            wynik=c_Opcje.wycieczkiOpcje.wycieczkaOgladana.punkty.get(position).nazwa;
        }

        return wynik;
    }

    @Override
    public int getCount()
    {
        return c_Opcje.wycieczkiOpcje.wycieczkaOgladana.punkty.size();
    }

}
