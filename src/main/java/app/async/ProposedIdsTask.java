/*
 * Loads a list of integer ids off the main thread and hands it to a caller-supplied listener on
 * the main thread. The constructor builds the repository, and execute() runs doInBackground, which
 * queries repository.dao with the user id AppUtils derives from repository.context. AsyncTask then
 * passes that list to onPostExecute.
 */
package app.async;

import android.app.Application;
import android.os.AsyncTask;

import app.exercise.viewmodel.ExerciseDraftRepository;
import app.util.AppUtils;

import java.util.List;

/**
 * Fetches the current user's proposed exercise ids in background and passes them to the listener
 */
public class ProposedIdsTask extends AsyncTask<Void, Void, List<Integer>> {
		
		public ExerciseDraftRepository repository;
		
		public ResultListener listener;
		
		public ProposedIdsTask(Application application,
		                ResultListener listener) {
				// Each task builds its own ExerciseDraftRepository from the application.
				repository = new ExerciseDraftRepository(application);
				this.listener = listener;
		}
		
		@Override
		public List<Integer> doInBackground(Void... voids) {
				// Runs off the main thread. Only the ids of the current user from AppUtils are
				// returned.
				return this.repository.dao.findProposedIds(AppUtils.getUserId(repository.context));
		}
		
		@Override
		public void onPostExecute(List<Integer> result) {
				
				super.onPostExecute(result);
				// Runs on the main thread, so the listener may update views. The listener must be
				// non-null.
				listener.onResult(result);
		}
		
		/**
		 * Single callback; it receives the DAO's list unchanged.
		 */
		public interface ResultListener {
			
			void onResult(List<Integer> result);
		}
}
