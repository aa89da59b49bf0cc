// Cloud Code: brewprint and beanStash rows carry likeCount / commentCount, which the app reads but
// never writes; they follow the Activity rows of type like / comment that point at the row.
const COUNTS = { like: 'likeCount', comment: 'commentCount' };

async function recount(activity) {
  const countField = COUNTS[activity.get('type')];
  if (!countField) {
    return;
  }
  for (const field of ['brewprint', 'beanStash']) {
    const pointer = activity.get(field);
    if (!pointer) {
      continue;
    }
    const n = await new Parse.Query('Activity').equalTo('type', activity.get('type'))
      .equalTo(field, pointer).count({ useMasterKey: true });
    const target = new Parse.Object(pointer.className);
    target.id = pointer.id;
    target.set(countField, n);
    await target.save(null, { useMasterKey: true });
  }
}

Parse.Cloud.afterSave('Activity', (req) => recount(req.object));
Parse.Cloud.afterDelete('Activity', (req) => recount(req.object));
