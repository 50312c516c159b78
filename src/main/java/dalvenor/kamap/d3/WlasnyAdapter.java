/*
 * Feeds the D3Opcje list: one row per tytul entry, each inflated from R.layout.menu_element with
 * the title from tytul and the detail from podtytul[indexPodtytulu[position]]; getItem and
 * getItemId return null and 0, so row data comes only from the arrays.
 */
package dalvenor.kamap.d3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dalvenor.kamap_pro.R;

class WlasnyAdapter extends BaseAdapter{

    String[] tytul;
    String[] podtytul;
    byte[] indexPodtytulu;
    Context ctx;
    
   public WlasnyAdapter(Context ctx,String[] tytul,String[] podtytul,byte[] indexPodtytulu){
       super();
       this.tytul = tytul;
       this.podtytul = podtytul;
       this.indexPodtytulu = indexPodtytulu;
       this.ctx=ctx;
   }

    @Override
    public int getCount() {
        // indexPodtytulu needs at least this many entries, since getView indexes it with the same
        // position.
        return tytul.length;
    }
    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
       return 0;
    }

    @Override
    public View getView(int indexElementu, View convertView, ViewGroup parent) { 
           
                	LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // convertView is not reused; a new row view is inflated on every call.
                        View view = inflater.inflate(R.layout.menu_element,parent,false);
                       
                        ((TextView) view.findViewById(R.id.title)).setText(tytul[indexElementu]);
                        ((TextView) view.findViewById(R.id.detail)).setText(podtytul[indexPodtytulu[indexElementu]]);
                return view;
    } 	  
}
