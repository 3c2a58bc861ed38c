/*
 * Loads the word list into the local database behind a progress screen, then opens MainActivity.
 * onCreate stores the Resources and a DatabaseHelper in static fields and starts ReadTask. The
 * task reads three semicolon-separated UTF-8 raw files (Slovak, Czech, English) into lists of
 * DataModel on a background thread. It then writes each Slovak row and adds that position's Czech
 * and English text, publishing a percentage to the progress bar as it goes. onCreate also records
 * the open time and the starting reward through Box.saveTxtfile.
 */
package sk.zalrevex.alias;

import Utils.Animatoo;
import Utils.Box;
import Utils.GlobalVars;
import Utils.Installation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;

import sk.zalrevex.alias.Model.DataModel;
import sk.zalrevex.alias.Model.DatabaseHelper;

public class Reading extends AppCompatActivity {
    ReadTask reader;
    private Context context;
    static DatabaseHelper dbase;
    private ProgressBar progressBar;
    /**
     * Static so ReadTask can open raw files from its background thread; it is assigned before the
     * task is started.
     */
    public static Resources mResources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reading);

        context = getApplicationContext();
        mResources = getResources();

        dbase = new DatabaseHelper(context);
                // The task runs on a background thread from here on, so the calls below run on the
                // main thread alongside it.
                reader = new ReadTask(context);
                reader.execute();
                Installation.id(context);
                dbase.writeSingleActivity();

        // Both values go to text files through Box: the current time as Date.toString text, and
        // GlobalVars.STARTING_BONUS as a decimal string.
        Box.saveTxtfile(this, "app_opened", Calendar.getInstance().getTime().toString());
        Box.saveTxtfile(this, "reward", String.valueOf(GlobalVars.STARTING_BONUS));

        // Progress updates are delivered on the main thread, which is busy with this method until
        // it returns, so progressBar is assigned before any update reaches it.
        progressBar = findViewById(R.id.progress_main);
        progressBar.setMax(100);
        progressBar.setProgress(0);
    }

    /**
     * Reads all three files in full before writing anything, so a failure while reading leaves the
     * database untouched.
     */
    private class ReadTask extends AsyncTask<Void, Integer, Void> {
        private WeakReference<Context> mContextRef;

        private ReadTask(Context context) {
            mContextRef = new WeakReference<>(context);
        }
        @Override
        protected Void doInBackground(Void... args) {


            try {
                Context context = mContextRef.get();
                // Each line is split on ';'. Slovak lines carry id;word;description;hard;origin,
                // for example "5;w;d;1;2" gives id 5, hard 1, origin 2. Czech and English lines
                // carry only id;word;description.
                String line="", fieldDivider= ";";

                //************** read SK *************************************
                Log.d("MainActivity", "start READ ************** ");
                        InputStream inputStream;
                        inputStream = mResources.openRawResource(R.raw.sample_sk);
                        BufferedReader buffReaderSK =
                            new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                        ArrayList<DataModel> words = new ArrayList<DataModel>();

                        String preWords[];
                      try {
                        // A line with too few fields or a non-numeric id throws, and the outer
                        // catch then ends the whole task, so no rows are written. An IOException
                        // only stops reading this file, and the rows read before it are kept.
                        while ( ( line = buffReaderSK.readLine() ) != null ) {
                            preWords = line.split(fieldDivider);
                            DataModel wordData = new DataModel();
                            wordData.setId(Integer.parseInt(preWords[0]));
                            wordData.setWord(preWords[1]);
                            wordData.setDescription(preWords[2]);
                            wordData.setHard(Integer.parseInt(preWords[3]));
                            wordData.setOrigin(Integer.parseInt(preWords[4]));
                            words.add(wordData);
                        }
                        buffReaderSK.close();
                       } catch (IOException e1) {}

                //************** read CZ *************************************
                Log.d("MainActivity", "start READ loop cz************** ");
                        InputStream inputStream2;
                        inputStream2 = mResources.openRawResource(R.raw.sample_cz);
                        BufferedReader buffReaderCZ =
                            new BufferedReader(new InputStreamReader(inputStream2, StandardCharsets.UTF_8));
                        ArrayList<DataModel> wordsCZ = new ArrayList<DataModel>();

                        String preWordsCZ[];
                       try {
                        while ((line = buffReaderCZ.readLine()) != null) {
                            preWordsCZ = line.split(fieldDivider);
                            DataModel wordData = new DataModel();
                            wordData.setId(Integer.parseInt(preWordsCZ[0]));
                            wordData.setWord_cz(preWordsCZ[1]);
                            wordData.setDescription_cz(preWordsCZ[2]);
                            wordsCZ.add(wordData);
                        }
                        buffReaderCZ.close();
                      } catch (IOException e1) {}

                //************** read EN *************************************
                Log.d("MainActivity", "start READ loop en************** ");
                        InputStream inputStream3;
                        inputStream3 = mResources.openRawResource(R.raw.sample_en);
                        BufferedReader buffReaderEN =
                            new BufferedReader(new InputStreamReader(inputStream3, StandardCharsets.UTF_8));
                        ArrayList<DataModel> wordsEN = new ArrayList<DataModel>();

                        String preWordsEN[];

                       try {
                        while ((line = buffReaderEN.readLine()) != null) {
                            preWordsEN = line.split(fieldDivider);
                            DataModel wordData = new DataModel();
                            wordData.setId(Integer.parseInt(preWordsEN[0]));
                            wordData.setWord_en(preWordsEN[1]);
                            wordData.setDescription_en(preWordsEN[2]);
                            wordsEN.add(wordData);
                        }
                        buffReaderEN.close();
                      } catch (IOException e1) {}

                //************** write  *************************************

                for (int i = 0; i < words.size(); i++){
                    dbase.AddData(words.get(i).getId(),  words.get(i).getWord(), words.get(i).getDescription(), words.get(i).getOrigin(),
                                                    0, 0, words.get(i).getHard());
                    // Updates by the Czech row's id and passes null for the first two text fields.
                    dbase.UpdateDescription(wordsCZ.get(i).getId(),
                            null,
                            null,
                            wordsCZ.get(i).getWord_cz(),
                            wordsCZ.get(i).getDescription_cz(),
                            wordsEN.get(i).getWord_en(),
                            wordsEN.get(i).getDescription_en()
                    );

                    // The percentage is taken before the row counts, so with 1000 rows and i = 250
                    // it is 25. The last value sent is 99, and an empty list sends nothing.
                    int progress = (int)(((float)i/(float)words.size())*100);
                    publishProgress(progress);
                }
                Log.d("MainActivity", "end loop ALL************** ");

            } catch (Throwable t) {
                Log.e("MainActivity", "Well that's not good.", t);
            }
            return null;
        }

       @Override
       protected void onProgressUpdate(Integer... values) {
           int progress = values[0];
           progressBar.setProgress(progress);
       }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d("MainActivity", "end READ ************** ");
                // Built from the application context saved in onCreate but started from this
                // activity, followed by a fade transition.
                Intent i = new Intent( context, MainActivity.class);
                startActivity(i);
                Animatoo.animateFade(Reading.this);
        }
    }
}
