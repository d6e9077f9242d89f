/*
 * Fills a list with one row per Song, taken from the list given to the constructor, which is the
 * same list handed to ArrayAdapter. Each row shows the song's time followed by its title, plus its
 * description. Rows are reused through a SongHolder stored in the view tag.
 */
package com.galvetra.radioclassique.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galvetra.radioclassique.common.R;
import com.galvetra.radioclassique.common.model.Song;

import java.util.List;

public class SongListAdapter extends ArrayAdapter<Song> {
    private List<Song> songs;
    private Context context;

    public SongListAdapter(Context context, List<Song> songs) {
        super(context, R.layout.song_list_item, songs);

        this.songs = songs;
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        SongHolder songHolder = null;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Passing parent with attachToRoot false applies the parent's layout parameters but
            // leaves the list to attach the row itself.
            convertView = inflater.inflate(R.layout.song_list_item, parent, false);

            songHolder = new SongHolder();

            songHolder.title = (TextView) convertView.findViewById(R.id.song_title);
            songHolder.description = (TextView) convertView.findViewById(R.id.song_description);

            convertView.setTag(songHolder);
        } else {
            // A recycled row already holds the SongHolder set when it was inflated, so no lookups
            // are repeated.
            songHolder = (SongHolder) convertView.getTag();
        }

        // Time and title are joined with nothing between them, so any gap must come from the time
        // string.
        songHolder.title.setText(songs.get(position).getTime() + songs.get(position).getTitle());
        songHolder.description.setText(songs.get(position).getDescription());

        return convertView;
    }

    class SongHolder {
        TextView title;
        TextView description;
    }
}
