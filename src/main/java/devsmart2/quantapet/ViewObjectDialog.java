/*
 * Builds a read-only dialog describing one world object: its image, its VISIBLE/Name as heading
 * and dialog title, and a list of its other VISIBLE/ attributes as name = value rows. The
 * constructor does all the work and keeps the created AlertDialog; show only displays it.
 */
package devsmart2.quantapet;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import devsmart2.quantapet.graphics.DrawableObjectFactory;
import devsmart2.quantapet.service.WorldObjectProxy;

import java.util.ArrayList;

public class ViewObjectDialog {

    AlertDialog mDialog;

    public ViewObjectDialog(Context context, WorldObjectProxy wop){
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.viewobject_layout, null);

        ImageView iconview = (ImageView) view.findViewById(R.id.icon);
        // When no image is returned, the icon view keeps whatever the layout supplies.
        Bitmap objectImage = DrawableObjectFactory.getObjectImage(wop);
        if(objectImage != null){
            iconview.setImageBitmap(objectImage);
        }

        TextView title = (TextView) view.findViewById(R.id.title);
        String titleStr = wop.getAttributes().get("VISIBLE/Name");
        title.setText(titleStr);

        ListView attributeList = (ListView) view.findViewById(R.id.attributeList);
        attributeList.setAdapter(new AttributeListAdapter(wop));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // A missing name makes the title read "View null" through string concatenation.
        builder.setTitle("View " + titleStr);
        builder.setPositiveButton("OK", null);
        mDialog = builder.create();
    }

    public void show(){
        mDialog.show();
    }

    private class AttributeListAdapter extends BaseAdapter{

        private WorldObjectProxy _object;
        /**
         * Snapshot of attribute keys taken in the constructor, in the map's key-set iteration
         * order; keys added later are not listed, while values are read fresh in getView.
         */
        private ArrayList<String> _keyList = new ArrayList<String>();

        public AttributeListAdapter(WorldObjectProxy object){
            _object = object;
            for(String key : _object.getAttributes().keySet()){
                // VISIBLE/Name is left out because it is already shown as the title; keys without
                // the prefix are never listed.
                if(key.startsWith("VISIBLE/") && !key.equals("VISIBLE/Name")){
                    _keyList.add(key);
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new TextView is built for every row and convertView is not reused.
            TextView retval = new TextView(parent.getContext());
            retval.setPadding(10, 10, 10, 10);
            String key = _keyList.get(position);
            // strip the "VISIBLE/" prefix
            retval.setText(key.substring(8) + " = " + _object.getAttributes().get(key));
            return retval;
        }

        @Override
        public int getCount() {
            return _keyList.size();
        }

        @Override
        public Object getItem(int position) {
            return _keyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item ID, since rows have no other stable key.
            return position;
        }
    }
}
