package dalvenor.kamap.wycieczki.wysli_odbierz;

import dalvenor.kamap.wymiana.c_Httpwyslij;
import dalvenor.kamap_pro.c_Opcje;

/**
 * Wysylanie wycieczki: liczy wyslane bajty w c_Opcje.wycieczkiOpcje (wielkosc_pobrana z
 * wielkosc_do_pobrania) i przerywa, gdy ustawiono przerwij_pobieranie.
 */
public class c_wycieczki_Httpwyslij extends c_Httpwyslij {
	@Override
	protected void start(long wielkosc) {
		c_Opcje.wycieczkiOpcje.wielkosc_pobrana = 0;
		c_Opcje.wycieczkiOpcje.wielkosc_do_pobrania = wielkosc;
	}

	@Override
	protected boolean wyslano(long ile) {
		c_Opcje.wycieczkiOpcje.wielkosc_pobrana += ile;
		return !c_Opcje.wycieczkiOpcje.przerwij_pobieranie;
	}
}
