// Stand-in for osmbonuspack (org.osmdroid.bonuspack.mapsforge.MapsForgeTileProvider), which no
// registry serves: a tile provider for an offline mapsforge file that renders nothing (every tile
// is missing), on the real osmdroid 4.3 MapTileProviderBase.
package org.osmdroid.bonuspack.mapsforge;

import android.graphics.drawable.Drawable;

import java.io.File;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;

public class MapsForgeTileProvider extends MapTileProviderBase {
	public MapsForgeTileProvider(IRegisterReceiver receiverRegistrar, File file) {
		super(TileSourceFactory.MAPNIK);
	}

	@Override
	public Drawable getMapTile(MapTile pTile) {
		return null;
	}

	@Override
	public void detach() {
	}

	@Override
	public int getMinimumZoomLevel() {
		return getTileSource().getMinimumZoomLevel();
	}

	@Override
	public int getMaximumZoomLevel() {
		return getTileSource().getMaximumZoomLevel();
	}
}
