package app.model;

import java.util.ArrayList;

/**
 * Holds a phrase's figures with its beats, division, key and title. The list is kept as passed.
 */
public class Phrase {
		
		public ArrayList<Figure> notes;
		
		public int beats;
		
		public int division;
		
		public int key;
		
		public String title;
		
		public Phrase(ArrayList<Figure> notes,
		              int beats,
		              int division,
		              int key,
		              String title) {
				this.notes = notes;
				this.beats = beats;
				this.division = division;
				this.key = key;
				this.title = title;
		}
		
}
